/*
 * Plain value that holds an option's key and label. getTitle returns the label and getSubtitle
 * returns the key, and SuggestionAdapter shows the label as the row text.
 */
package com.valtetro.commonlib;

/**
 * Key/label pair shown as a suggestion item.
 */
public class Option implements TextPair {
        public String key="";
        public String label="";

        public Option(String key, String label) {
                this.key = key;
                this.label = label;
        }

        @Override
        public String getTitle() {
                return label;
        }

        @Override
        public String getSubtitle() {
                return key;
        }
}
