/*
 * Turns any string into a display color by its first letter. getColorString upper-cases the input,
 * looks up its first character in a fixed letter-to-hex table, and falls back to the entry for "A"
 * on a missing key or any failure. getColorHex parses that hex string into an Android color int.
 * Several letters share the same value, so different initials can produce the same color.
 */
package api.utils;

import android.graphics.Color;
import android.util.Log;

import java.util.HashMap;

public class ColorsUtils {

    /**
     * Keys are the 26 upper-case letters only; a few entries hold hex strings directly instead of
     * reading them from the enum.
     */
    private static HashMap<String, String> COLORS = new HashMap<String, String>(){{
        put("A", Colors.Teal.getCor());
        put("B", Colors.Turquoise.getCor());
        put("C", Colors.MediumTurquoise.getCor());
        put("D", Colors.LightSeaGreen.getCor());
        put("E", Colors.DarkCyan.getCor());
        put("F", Colors.Aquamarine.getCor());
        put("G", Colors.Coral.getCor());
        put("H", Colors.Tomato.getCor());
        put("I", Colors.MediumSeaGreen.getCor());
        put("J", Colors.SeaGreen.getCor());
        put("K", Colors.DarkOrange.getCor());
        put("L", Colors.LightSlateGray.getCor());
        put("M", Colors.Gray.getCor());
        put("N", Colors.DodgerBlue.getCor());
        put("O", Colors.Aquamarine.getCor());
        put("P", "#216f9d");
        put("Q", Colors.Teal.getCor());
        put("R", "#009688");
        put("S", Colors.MediumTurquoise.getCor());
        put("T", Colors.Tomato.getCor());
        put("U", Colors.DarkCyan.getCor());
        put("V", Colors.Aquamarine.getCor());
        put("W", Colors.Coral.getCor());
        put("X", Colors.Tomato.getCor());
        put("Y", Colors.MediumSeaGreen.getCor());
        put("Z", "#FF5252");
    }};


    /**
     * getColorString already swallows its own failures, so this catch only handles a value that
     * Color.parseColor rejects; it logs the input and returns a fixed fallback color.
     */
    public static int getColorHex(String c){
        try {
            return Color.parseColor(getColorString(c));
        }catch (Exception e){
            Log.d("getColorHex", " fail = \"" + c+ "\"");
            return Color.parseColor("#FF5252");
        }
    }

    public static String getColorString(String c){

        try {
            // For "banana" the key becomes "B"; a null input throws NullPointerException and an
            // empty string throws on charAt(0), and both land in the catch that returns the "A"
            // value.
            String firstLetter = c.toUpperCase().charAt(0) + "";

            String cor = COLORS.get(firstLetter);

            // A first character outside A–Z, such as "7" or "é" (which upper-cases to "É"), has no
            // entry and gets the "A" value.
            if(cor == null){
                return COLORS.get("A");
            }else{
                return cor;
            }

        }catch (Exception e){
            Log.d("getColorString", " fail = \"" + c+ "\"");
            return COLORS.get("A");
        }

    }

    /**
     * Each constant wraps one hex string, read through getCor; the table above uses only some of
     * them.
     */
    private enum Colors {
        Teal ("#349663"),
        Turquoise ("#009688"),
        MediumTurquoise("#649695"),
        LightSeaGreen("#365e60"),
        DarkCyan("#008B8B"),
        Aquamarine("#2e6562"),
        DodgerBlue("#00a8b1"),
        Coral("#00695C"),
        Tomato("#FF6347"),
        MediumSeaGreen("#FF5252"),
        SeaGreen("#2E8B57"),
        DarkOrange("#FF8C00"),
        LightSlateGray("#778899"),
        Gray("#455A64"),
        DarkGray("#A9A9A9"),
        Gold("#FFD700"),
        MediumSlateBlue("#444444");

        private String color;
        Colors(String color){
            this.color = color;
        }

        public String getCor() {
            return color;
        }
    }

}
