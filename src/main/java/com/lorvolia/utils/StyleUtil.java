/*
 * Finds the character offsets of words in a text to mark for special styling. getSpecialWords cuts
 * the text into sentences, then splits each sentence on every single whitespace character. It
 * tracks each word's offset by adding its length plus one for the dropped separator. A word
 * starting with @ or # is marked, and so is a word after a regExPreposition match together with
 * every later word in that sentence. A sentence with no mark gets one offset from the longest-word
 * pass.
 */
package com.lorvolia.utils;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleUtil {
	
	/**
	 * Inside the brackets | is a literal, so a | also ends a sentence, and in regExSymbol a word
	 * starting with | counts like @ or #.
	 */
	public static final String regExSentence = "(\r)|([,|.|;|?|:|!])";
    public static final String regExWords = "\\s";
    public static final String regExPreposition = "^be$|’m$|'m$|^am$|^im$|^is$|'s$|’s$|^are$|’re$|'re$|’r$|'r$|^r$|^was$|^were$|^about$|^for$|^in$|^at$"
            + "|^on$|^with$|^from$|^before$|^after$|^of$|^by$|^without$|^as$";
    public static final String regExSymbol = "^[@|#]";
    
    public static Map<String,Typeface> typefaceMap = new HashMap<String,Typeface>();
    

    public static ArrayList<Integer> getSpecialWords(String content) {
        ArrayList<Integer> specialWordsList = new ArrayList<Integer>();
        int strStart = 0;
        // longMax is not reset per sentence, so an unmarked sentence moves off its first word only
        // when it has a word longer than every earlier one.
        int longMax = 0;
        boolean isSpecial;
        String[] sentence = content.split(regExSentence);
        for (int i = 0; i < sentence.length; i++) {
            isSpecial = false;
            boolean isAfterPosition = false;
            int start = strStart;
            String[] words = sentence[i].split(regExWords);
            for (int j = 0; j < words.length; j++) {
                if (!isAfterPosition) {
                    Pattern p = Pattern.compile(regExSymbol);
                    Matcher m = p.matcher(words[j]);
                    if (m.find()) {
                        isSpecial = true;
                        specialWordsList.add(start);
                    }else {
                        if (j > 0) {
                            p = Pattern.compile(regExPreposition);
                            m = p.matcher(words[j-1]);
                            if (m.find()) {
                                isSpecial = true;
                                isAfterPosition = true;
                                specialWordsList.add(start);
                            }
                        }
                    }
                } else {
                    specialWordsList.add(start);
                }
                // Example: "hi @bob. look at me" gives "hi @bob", marked at 3, and " look at me"
                // starting at 8. That one splits into "", "look", "at", "me" at offsets 8, 9, 14
                // and 17, and "me" follows "at", so 17 is marked.
                start += words[j].length() + 1;
            }
            if (!isSpecial && sentence[i].length()>0) {
                // no special word: mark the longest word so far
                start = strStart;
                int starttmp = strStart;
                for (int j = 0; j < words.length; j++) {
                    if (longMax < words[j].length()) {
                        longMax = words[j].length();
                        start = starttmp;
                    }
                    starttmp += words[j].length() + 1;
                }
                specialWordsList.add(start);
            }
            strStart += sentence[i].length()+1;
        }
        return specialWordsList;
    }
}
