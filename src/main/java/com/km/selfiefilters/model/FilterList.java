/*
 * Holds display names and filter types as two parallel lists: add appends to both, so the name at
 * index i labels the filter at index i.
 */
package com.km.selfiefilters.model;

import java.util.LinkedList;
import java.util.List;

public class FilterList
{
    public List<String> names = new LinkedList<String>();
    public List<FilterType> filters = new LinkedList<FilterType>();

    public void add(final String name, final FilterType filter)
    {
        names.add(name);
        filters.add(filter);
    }
}
