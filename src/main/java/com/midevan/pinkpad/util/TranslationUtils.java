/*
 * Turns stored English values for symptoms, moods and flow into labels in the device language. A
 * static map from each value to a string resource id is built once, on the first valueToLabel
 * call, and reused after that. Each lookup then asks the Context for that string, so one stored
 * value reads in whatever language resources are active.
 */
package com.midevan.pinkpad.util;

import android.content.Context;

import com.midevan.pinkpad.R;

import java.util.HashMap;
import java.util.Map;

public class TranslationUtils {

    /**
     * Null until the first valueToLabel call fills it. Keys must match stored values exactly,
     * including case and spaces, because HashMap lookup is exact.
     */
    private static Map<String,Integer> valuesToLabels = null;
    
    /**
     * Maps a value, like "Acne" to a translated label, based on strings.xml resources.
     * Falls back to the value itself when no label is known.
     */
    public static String valueToLabel(Context context, String value) {
        // Lazy build: the table is created on first use and then stays for the life of the class.
        if (valuesToLabels == null) {
            createValuesToLabelsHash();
        }
        String label = value;
        // An unknown value such as "acne" in lower case finds no id, so the value itself is
        // returned. A null value also finds nothing and comes back as null.
        Integer stringId = valuesToLabels.get(value);
        if (stringId != null) {
            label = context.getString(stringId);
            // Keeps the stored value if no text comes back for the id.
            if (label == null) {
                label = value;
            }
        }
        return label;
    }
    
    /**
     * Builds the lookup table from stored values to their label string resources
     */
    private static void createValuesToLabelsHash() {
        // All three groups share one map, so a value listed in two groups would keep only the id
        // put last for it.
        valuesToLabels = new HashMap<String,Integer>();
        //Symptoms
        valuesToLabels.put("Acne", R.string.acne);
        valuesToLabels.put("Anxiety", R.string.anxiety);
        valuesToLabels.put("Backache", R.string.backache);
        valuesToLabels.put("Bloating", R.string.bloating);
        valuesToLabels.put("Breast Tenderness", R.string.breast_tenderness);
        valuesToLabels.put("Chills", R.string.chills);
        valuesToLabels.put("Constipation", R.string.constipation);
        valuesToLabels.put("Cramps", R.string.cramps);
        valuesToLabels.put("Cravings", R.string.cravings);
        valuesToLabels.put("Diarrhea", R.string.diarrhea);
        valuesToLabels.put("Dizziness", R.string.dizziness);
        valuesToLabels.put("Fatigue", R.string.fatigue);
        valuesToLabels.put("Headaches", R.string.headaches);
        valuesToLabels.put("Hot Flashes", R.string.hot_flashes);
        valuesToLabels.put("Insomnia", R.string.insomnia);
        valuesToLabels.put("Irritability", R.string.irritability);
        valuesToLabels.put("Migraine", R.string.migraine);
        valuesToLabels.put("Moody", R.string.moody);
        valuesToLabels.put("Nausea", R.string.nausea);
        //Moods
        valuesToLabels.put("Angry", R.string.angry);
        valuesToLabels.put("Bored", R.string.bored);
        valuesToLabels.put("Calm", R.string.calm);
        valuesToLabels.put("Confident", R.string.confident);
        valuesToLabels.put("Confused", R.string.confused);
        valuesToLabels.put("Cool", R.string.cool);
        valuesToLabels.put("Depressed", R.string.depressed);
        valuesToLabels.put("Elated", R.string.elated);
        valuesToLabels.put("Embarrassed", R.string.embarrassed);
        valuesToLabels.put("Evil", R.string.evil);
        valuesToLabels.put("Flirt", R.string.flirt);
        valuesToLabels.put("Forgetful", R.string.forgetful);
        valuesToLabels.put("Frustrated", R.string.frustrated);
        valuesToLabels.put("Happy", R.string.happy);
        valuesToLabels.put("Hungry", R.string.hungry);
        valuesToLabels.put("Impatient", R.string.impatient);
        valuesToLabels.put("In love", R.string.in_love);
        valuesToLabels.put("Insecure", R.string.insecure);
        valuesToLabels.put("Irritated", R.string.irritated);
        valuesToLabels.put("Jealous", R.string.jealous);
        valuesToLabels.put("Lonely", R.string.lonely);
        valuesToLabels.put("Nervous", R.string.nervous);
        valuesToLabels.put("Pure", R.string.pure);
        valuesToLabels.put("Sad", R.string.sad);
        valuesToLabels.put("Satisfied", R.string.satisfied);
        valuesToLabels.put("Scared", R.string.scared);
        valuesToLabels.put("Shy", R.string.shy);
        valuesToLabels.put("Sick", R.string.sick);
        valuesToLabels.put("Stressed", R.string.stressed);
        valuesToLabels.put("Tired", R.string.tired);
        //Flow
        valuesToLabels.put("Light", R.string.light);
        valuesToLabels.put("Medium", R.string.medium);
        valuesToLabels.put("Heavy", R.string.heavy);
        // Keys may be whole phrases; the stored text must equal them character for character.
        valuesToLabels.put("Aunt Flow is coming", R.string.aunt_flow_is_coming);
        valuesToLabels.put("The flowers are blooming", R.string.flowers_are_blooming);
    }
}
