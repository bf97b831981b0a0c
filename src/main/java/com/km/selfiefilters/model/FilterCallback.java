/*
 * Declares an empty interface, with no methods, that the filter-list show methods take as a
 * parameter.
 */
package com.km.selfiefilters.model;

public interface FilterCallback {

}
