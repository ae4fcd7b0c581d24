/*
 * Maps a hex string character by character through one substitution table, building the result by
 * string concatenation.
 */
package com.dradebex.hailiaosdk.util;

import java.util.HashMap;
import java.util.Map;

public class KvEncryptUntil {
    /**
     * Every uppercase pair maps both ways, and lowercase a to f map like their uppercase forms. So
     * the table is its own inverse on uppercase input.
     */
    private static final Map<String, String> kvMap =new HashMap<String, String>(){{
        put("1", "B");
        put("B", "1");
        put("2", "C");
        put("C", "2");
        put("3", "0");
        put("0", "3");
        put("4", "E");
        put("E", "4");
        put("5", "D");
        put("D", "5");
        put("6", "9");
        put("9", "6");
        put("7", "F");
        put("F", "7");
        put("8", "A");
        put("A", "8");

        //当原文字符是小写时的处理
        put("a", "8");
        put("b", "1");
        put("c", "2");
        put("d", "5");
        put("e", "4");
        put("f", "7");
    }};

    public static String enCryptHexString(String hexStr){

        String enCryHex="";
        for (int i = 0; i <hexStr.getBytes().length ; i++) {
            enCryHex += kvMap.get(hexStr.substring(i, i + 1));
        }
        return enCryHex;
    }
    /**
     * Uses the same table as enCryptHexString, which works because the table is its own inverse:
     * "1A" becomes "B8" and then "1A" again.
     */
    public static String deCryptHexString(String hexStr){

        String deCryHex="";
        for (int i = 0; i <hexStr.getBytes().length ; i++) {
            deCryHex += kvMap.get(hexStr.substring(i, i + 1));
        }
        return deCryHex;
    }
}
