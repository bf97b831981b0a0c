/*
 * Keeps a short undo/redo history of bitmap snapshots, each saved under a PNG file name on
 * external storage, with saving, loading and removal passed to a BitmapFileStore. push records a
 * new state and drops any pending redo entries. undo and redo move file entries between the two
 * lists and return the bitmap loaded for the new top of the undo list. At least one push must come
 * before undo or redo, because both read the undo list without checking that it has entries.
 */
package com.km.draw.magic.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {
	/**
	 * The last entry is the current state; the first is the oldest snapshot kept, which undo never
	 * goes past.
	 */
	private List<File> undoFiles;
	private List<File> redoFiles;

	BitmapFileStore store;


	public BitmapHistory(Context context) {
		store = new BitmapFileStore(context);
		redoFiles = new ArrayList<File>();
		undoFiles = new ArrayList<File>();


	}

	public void push(Bitmap bitmap) {
		// The file name is the current time in milliseconds, so two pushes in the same millisecond
		// get the same path.
		String picturePath = Environment.getExternalStorageDirectory().toString() + File.separatorChar + System.currentTimeMillis() + ".png";
		redoFiles.clear();
		// Trims before adding, so the list never holds more than four entries: with four stored,
		// the oldest is removed to leave three, and the new one makes four again.
		if(undoFiles.size()>3) {

			store.remove(undoFiles.get(0).getPath());
			undoFiles.remove(0);
		}
		store.save(picturePath, bitmap);
		undoFiles.add(new File(picturePath));

	}

	public Bitmap undo() {
		// The bottom entry is the base state, so it takes two entries to step back; with only one,
		// that bitmap is reloaded and neither list changes.
		if (undoFiles.size() > 1) {
			redoFiles.add(undoFiles.get(undoFiles.size() - 1));
			undoFiles.remove(undoFiles.size() - 1);
			return store.load(undoFiles.get(undoFiles.size() - 1).getPath());

		} else
		{
			return store.load(undoFiles.get(0).getPath());
		}
	}

	public Bitmap redo() {
		if (redoFiles.size() > 0) {
			undoFiles.add(redoFiles.get(redoFiles.size() - 1));
			redoFiles.remove(redoFiles.size() - 1);
			return store.load(undoFiles.get(undoFiles.size() - 1).getPath());
		} else
		{
			// Nothing to redo: the current state is reloaded and neither list changes.
			return store.load(undoFiles.get(undoFiles.size() - 1).getPath());
		}

	}

	public boolean canRedo() {
		return redoFiles.size() > 0;
	}

	public boolean canUndo() {
		return undoFiles.size() > 1;
	}

	/**
	 * Deletes the backing files of both lists, then runs the store's own cleanup; the lists keep
	 * their entries.
	 */
	public void clear(Context context) {
		for(int i=0;i<redoFiles.size();i++) {
            redoFiles.get(i).delete();
        }
        for(int i=0;i<undoFiles.size();i++)
        {
        	undoFiles.get(i).delete();
        }
		store.clear();
	}
	
	
}
