/*
 * Pairs a string key with a Class token; the constructor rejects null for either. Equality and
 * hash code use only the string, so two values with the same text but different types compare
 * equal.
 */
package org.brivovo.android.photobar.data;

public class FieldValue<T> {

        private final String mString;
        private final Class<T> mType;
        public FieldValue(String string, Class<T> type) {
            if (string == null) throw new NullPointerException("Fiels needs a valid non-null value");
            if (type == null) throw new NullPointerException("Type needs to be non-null");
            mString = string;
            mType = type;
        }

        public final String getString() {
            return mString;
        }

        public final int hashCode() {
            return mString.hashCode();
        }

        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FieldValue)) return false;
            // The unchecked cast is used only to read mString, so it never fails for a different
            // type parameter.
            @SuppressWarnings("unchecked")
            FieldValue<T> other = (FieldValue<T>) o;
            return mString.equals(other.mString);
        }

        public final Class<T> getType() {
            return mType;
        }
    }
