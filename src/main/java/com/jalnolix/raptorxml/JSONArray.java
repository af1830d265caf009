package com.jalnolix.raptorxml;

import java.util.ArrayList;

/**
 * Extends ArrayList with toString() methods that drops the location within the list and serializes the objects in order.
 * 
 *
 */
class JSONArray extends ArrayList<Object>
{
    private static final long serialVersionUID = 1L;

    /** Instantiates a new JSON array. */
    public JSONArray()
    {
        super();
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Only exact String elements are quoted and escaped. Every other element, nested maps and
        // arrays included, uses its own toString, so numbers and booleans appear bare.
        String rc = "[";
        for (Object obj : this) {
            if (rc.length() > 1)
                rc += ", ";
            
            if (obj == null)
                rc += "null";
            else if (obj.getClass().equals(String.class))
                rc += JSONParser.Encode(obj.toString());
            else
                rc += obj.toString();
        }
        
        return rc + "]";
    }
}
