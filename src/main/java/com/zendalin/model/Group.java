/*
 * An ArrayList of BaseType items that is itself a BaseType, so a whole list can stand where one
 * item is expected.
 */
package com.zendalin.model;

import java.util.ArrayList;
import java.util.Collection;

public class Group<T extends BaseType> extends ArrayList<T> implements BaseType {
    private static final long serialVersionUID = 6628875144902990459L;
    
    public Group() {
        
    }

    public Group(Collection<T> collection) {
        super(collection);
    }
}
