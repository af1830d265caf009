package com.jalnolix.raptorxml;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends HashMap with toString() method that drops the bucket structure and serializes the key set into valid JSON.
 * 
 *
 */
class JSONMap extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /** Instantiates a new empty JSON object. */
    public JSONMap()
    {
        super();
    }
    
    /** Instantiates a new JSON object as a copy of a provided one. */
    public JSONMap(JSONMap sourceMap)
    {
        // This is a shallow copy: nested maps and arrays are shared with the source.
        super();
        putAll(sourceMap);
    }

    /**
     * Serializes object to JSON string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Keys are quoted but not escaped, so they must not contain quotes or backslashes. Entry
        // order follows HashMap iteration, not insertion order.
        String rc = "{";
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (rc.length() > 1)
                rc += ", ";
            
            rc += '\"' + entry.getKey() + "\": ";
            
            if (entry.getValue() == null)
                rc += "null";
            else if (entry.getValue().getClass().equals(String.class))
                rc += JSONParser.Encode(entry.getValue().toString());
            else
                rc += entry.getValue().toString();
        }
        
        return rc + "}";
    }
}
