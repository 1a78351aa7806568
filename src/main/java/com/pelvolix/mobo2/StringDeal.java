/*
 * Splits a string into an array on a separator: "@", "," or a three-character token supplied by
 * the caller. Each method first counts separators to size the array at count + 1, then walks the
 * string copying the text between separators into consecutive slots. When the string is empty or
 * ends with a separator, the last slot stays null.
 */
package com.pelvolix.mobo2;

import android.util.Log;

public class StringDeal {
    /**
     * Example: "a@b@c" counts two '@', so the array has 3 slots. The '@' at index 1 stores "a",
     * the one at index 3 stores "b", and the final character stores "c". For "a@" the result is
     * ["a", null].
     */
    public String[] stringSeparation(String string){
        int length = string.length();
        int i,j,k,start;
        int b = 1;
        for(k = 0;k < length; k++){
            if (string.substring(k, k + 1).equals("@")) {
                b += 1;
            }
        }
        String[] strings = new String[b];
        for(i = 0,j = 0,start = 0;i < length; i++){
            if (string.substring(i, i + 1).equals("@")) {
                strings[j] = string.substring(start,i);
                j += 1;
                start = i + 1;
            }
            else if(i == length - 1){
                strings[j] = string.substring(start,i + 1);
            }
        }
        return strings;
    }

    /**
     * Works the same way as stringSeparation but splits on commas; for example, "x,y" gives
     * ["x","y"], and an empty string gives a single null slot.
     */
    public String[] minorstringSeparation(String string){
        int length = string.length();
        int i,j,k,start;
        int ct = 1;
        for(k = 0;k < length; k++){
            if (string.substring(k, k + 1).equals(",")) {
                ct += 1;
            }
        }
        String[] strings = new String[ct];
        for(i = 0,j = 0,start = 0;i < length; i++){
            if (string.substring(i, i + 1).equals(",")) {
                strings[j] = string.substring(start,i);
                j += 1;
                start = i + 1;
            }
            else if(i == length - 1){
                strings[j] = string.substring(start,i + 1);
            }
        }
        return strings;
    }

    /**
     * Matches the separator against three-character substrings, so only a three-character token
     * can ever match. Example: "a##|b" with "##|" matches at index 1, stores "a" and moves start
     * to 4; at index 2, which equals length - 3, it stores the tail "b". A string shorter than
     * three characters gives [null].
     */
    public String[] stringSeparation(String string,String xiaobiaoshifu){
        int length = string.length();
        int i,j,k,start;
        int b = 1;
        for(k = 0;k < length-2; k++){
            if (string.substring(k, k + 3).equals(xiaobiaoshifu)) {
                b += 1;
            }
        }
        Log.d("size",b+"");
        String[] strings = new String[b];
        for(i = 0,j = 0,start = 0;i < length-2; i++){
            if (string.substring(i, i + 3).equals(xiaobiaoshifu)) {
                strings[j] = string.substring(start,i);
                j += 1;
                start = i + 3;
            }
            else if(i == length - 3){
                strings[j] = string.substring(start,i + 3);
            }
        }
        return strings;
    }
}
