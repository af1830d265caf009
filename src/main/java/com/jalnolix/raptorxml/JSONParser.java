/*
 * Parses one JSON value from a string by recursive descent and provides Encode, the reverse step
 * for strings, which JSONMap and JSONArray use when serializing. readValue skips whitespace and
 * branches on the next character to readString, readMap or readArray, which call readValue again
 * for nested values. Every read method shares currentPos and advances it past what it consumed.
 * readString, readMap and readArray each expect currentPos to sit just past their opening quote or
 * bracket, which readValue arranges.
 */
package com.jalnolix.raptorxml;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Parser for JSON format with some extensions similar to javascript. This class reads one JSON message from a String, and provides static methods for string output and string entry.
 * 
 *
 */
class JSONParser
{
    
    /** Implements JSON string encoding of a Java string. */
    static String Encode(String source)
    {
        // Plain characters are not appended one by one; the run since last is copied in one
        // substring whenever a character needs escaping.
        String output = "\"";
        int last = 0;
        int target = 0;
        
        for (; target < source.length(); target++)
        {
            char c = source.charAt(target);
            // Only control characters below 0x20, backslash and double quote break the current
            // run; everything else is copied as is.
            if (c >= 0x20 && c != '\\' && c != '\"') continue;
            
            // Flush the pending run, then move last past the character that is replaced by its
            // escape.
            output += source.substring(last, target);
            last = target + 1;
            
            switch(c)
            {
            case '\"':
                output += "\\\"";
                break;
            case '\\':
                output += "\\\\";
                break;
            case '\b':
                output += "\\b";
                break;
            case '\f':
                output += "\\f";
                break;
            case '\n':
                output += "\\n";
                break;
            case '\r':
                output += "\\r";
                break;
            case '\t':
                output += "\\t";
                break;
            case '/':
                output += "\\/";
                break;
            default:
                output += "\\u";
                output += String.format("%04X", (int)c);
                break;
            }
        }
        
        // Example: a"b flushes "a" at the quote, appends \" and then the tail b, giving "a\"b"
        // with the surrounding quotes.
        output += source.substring(last);
        output += '\"';
        
        return output; 
    }

    /**
     * Creates a parser for the given JSON text.
     *
     * @param jsonString JSON text to parse
     */
    public JSONParser(String jsonString)
    {
        this.jsonString = jsonString;
        // The position only moves forward, so each instance parses a single text once.
        currentPos = 0;
    }
    
    /** The JSON string. */
    private String jsonString;
    
    /** The current position. */
    private int currentPos;

    /**
     * Skips whitespace.
     *
     * @throws JSONParserException the JSON parser exception
     */
    public void skipWhitespace()
            throws JSONParserException
    {
        while (currentPos < jsonString.length() && Character.isWhitespace(jsonString.charAt(currentPos)))
            currentPos++;
        // Reaching the end here is an error, so readValue on an empty or all-blank string throws,
        // and so does a map whose text ends before its closing brace.
        if (currentPos >= jsonString.length())
            throw new JSONParserException("unexpected end of string while trying to read value");
    }
    
    /**
     * Reads string.
     *
     * @return the string
     * @throws JSONParserException the JSON parser exception
     */
    public String readString()
            throws JSONParserException
    {
        // The result is assembled from raw slices between escapes. Example: for ab\ncd" the slice
        // ab is taken at the backslash, a newline is added, scanning resumes at c, and cd is added
        // at the quote.
        int start = currentPos;
        String result = "";
        
        for (int i = start; i < jsonString.length(); i++)
        {
            switch (jsonString.charAt(i))
            {
            case '\\': // escape character
                result += jsonString.substring(start, i);
                switch (jsonString.charAt(i + 1))
                {
                case 'b':
                    result += '\b';
                    start = i + 2;
                    break;
                case 'f':
                    result += '\f';
                    start = i + 2;
                    break;
                case 'n':
                    result += '\n';
                    start = i + 2;
                    break;
                case 'r':
                    result += '\r';
                    start = i + 2;
                    break;
                case 't':
                    result += '\t';
                    start = i + 2;
                    break;
                case 'u':
                    result += (char)Integer.parseInt(jsonString.substring(i + 2, i + 6), 16);
                    start = i + 6;
                    break;
                case '\"': case '\\': case '/':
                    result += jsonString.substring(i + 1, i + 2);
                    start = i + 2;
                    break;
                default:
                    // An unrecognised escape is kept verbatim, backslash included, so \q stays \q.
                    result += jsonString.substring(i, i + 2);
                    start = i + 2;
                    break;
                }
                // continue scanning after the escape sequence
                i = start - 1;
                break;
                
             case '\"': // close quote
                 result += jsonString.substring(start, i);
                 // Leaves currentPos just after the closing quote, so the caller continues with
                 // what follows the string.
                 currentPos = i + 1;
                 return result;
            }
        }
        
        throw new JSONParserException("could not find closing quote in string " + jsonString.substring(currentPos));
    }
    
    /**
     * Reads array.
     *
     * @return the JSON array
     * @throws JSONParserException the JSON parser exception
     */
    public JSONArray readArray()
            throws JSONParserException
    {
        // Commas and whitespace are skipped alike and separators are never checked, so [1 2] and
        // [1,,2] both yield two elements.
        JSONArray arr = new JSONArray();
        
        while (currentPos < jsonString.length())
        {
            if (jsonString.charAt(currentPos) == ',' || Character.isWhitespace(jsonString.charAt(currentPos)))
            {
                currentPos++;
                continue;
            }
     
            else if (jsonString.charAt(currentPos) == ']')
            {
                currentPos++;
                return arr;
            }
            
            // Each element is parsed recursively, and that call moves currentPos past the element.
            arr.add(readValue());
        }
        
        throw new JSONParserException("could not find closing square bracket");
    }
    
    /**
     * Reads map.
     *
     * @return the JSON map
     * @throws JSONParserException the JSON parser exception
     */
    public JSONMap readMap()
            throws JSONParserException
    {
        // Keys must be double-quoted strings. A trailing comma is accepted, because the next pass
        // sees } and returns.
        JSONMap map = new JSONMap();
        
        while(currentPos < jsonString.length())
        {
            skipWhitespace();
            
            if (jsonString.charAt(currentPos) == '}')
            {
                currentPos++;
                return map;
            }
            
            if (jsonString.charAt(currentPos) != '\"')
                throw new JSONParserException("expected map element name at " + jsonString.substring(currentPos));
            currentPos++;
            
            String key = readString();
            skipWhitespace();
            
            if (jsonString.charAt(currentPos) != ':')
                throw new JSONParserException("expected map value at " + jsonString.substring(currentPos));
            currentPos++;
            
            // A duplicate key keeps only its last value, since HashMap.put replaces the earlier
            // entry.
            map.put(key, readValue());
            skipWhitespace();
            
            // After each pair, only } (end of map) or , (another pair) may follow.
            if (jsonString.charAt(currentPos) == '}')
            {
                currentPos++;
                return map;
            }
            
            if (jsonString.charAt(currentPos) != ',')
                throw new JSONParserException("expected map separator at " + jsonString.substring(currentPos));
            currentPos++;
        }       
        
        throw new JSONParserException("could not find closing curly bracket");
    }
    
    /**
     * Reads value.
     *
     * @return the object
     * @throws JSONParserException the JSON parser exception
     */
    public Object readValue()
            throws JSONParserException
    {
        Object value;
        skipWhitespace();
        // The first non-blank character selects the kind of value; anything that is not a quote or
        // a bracket is tried as a literal and then as a number.
        switch(jsonString.charAt(currentPos))
        {
        case '\"':
            currentPos++;
            return readString();
        case '{':
            currentPos++;
            return readMap();
        case '[':
            currentPos++;
            return readArray();
        default:
            String strNull = "null";
            // Literals are matched by prefix, so the characters after them are left for the caller
            // to check.
            if (jsonString.startsWith(strNull, currentPos))
            {
                currentPos += strNull.length();
                return null;
            }

            String strTrue = "true";
            if (jsonString.startsWith(strTrue, currentPos))
            {
                currentPos += strTrue.length();
                return true;
            }

            String strFalse = "false";
            if (jsonString.startsWith(strFalse, currentPos))
            {
                currentPos += strFalse.length();
                return false;
            }

            // Locale.US fixes the decimal point to '.', whatever the default locale. parse returns
            // a Long for integral values that fit, e.g. 42, and a Double otherwise, e.g. 2.5.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setGroupingUsed(false); // a comma ends the number: it separates values
            ParsePosition numberPosition = new ParsePosition(currentPos);
            value = numberFormat.parse(jsonString, numberPosition);
            // Moves the position past exactly the characters the number format consumed.
            currentPos = numberPosition.getIndex();
            return value;
        }
    }
}
