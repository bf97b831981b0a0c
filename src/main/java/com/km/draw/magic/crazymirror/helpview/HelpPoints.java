/*
 * Holds static data for the help demo: a stroke width that HelpCutView.init overwrites with its
 * pixel width, and the guide outline that HelpCutView replays point by point.
 */
package com.km.draw.magic.crazymirror.helpview;

public class HelpPoints {

	public static int defaultStrokeWidth = 20;
	
	// Guide path points, relative to a 480 px wide image
	public static int[][] guidePoints=new int[][] {
	        { 223 , 24 },  
	        { 216 , 52 },  
	        { 230 , 76 },  
	        { 183 , 79 },  
	        { 126 , 72 },  
	        { 114 , 88 },  
	        { 149 , 96 },  
	        { 206 , 99 },  
	        { 201 , 156 },  
	        { 167 , 174 },  
	        { 151 , 224 },  
	        { 156 , 246 },  
	        { 180 , 250 },  
	        { 170 , 284 },  
	        { 243 , 331 },  
	        { 250 , 371 },  
	        { 274 , 332 },  
	        { 205 , 284 },  
	        { 220 , 255 },  
	        { 232 , 296 },  
	        { 296 , 343 },  
	        { 321 , 388 },  
	        { 333 , 330 },  
	        { 302 , 317 },  
	        { 257 , 284 },  
	        { 269 , 248 },  
	        { 335 , 219 },  
	        { 317 , 198 },  
	        { 324 , 186 },  
	        { 306 , 175 },  
	        { 309 , 169 },  
	        { 289 , 158 },  
	        { 263 , 149 },  
	        { 274 , 105 },  
	        { 290 , 124 },  
	        { 287 , 106 },  
	        { 373 , 141 },  
	        { 383 , 133 },  
	        { 269 , 74 },  
	        { 264 , 69 },
	        { 263 , 22 },
	        { 242 , 9 }  ,
	        { 223 , 24 } 
	    };
	
}
