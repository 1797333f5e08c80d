/*
 * Plain holders for catalog rows, which BookQueries fills field by field; each nested class only
 * groups its row type.
 */
package com.kk.dict.data;

/**
 * Rows of the textbook catalog in the vocabulary database.
 */
public class Catalog {

    public static class GradeList {

        /** A press. */
        public static class GradeItem {
            public int id;
            public String name;
        }
    }

    public static class BookList {

        public static class BookInfo {
            public int id;
            public String name;
            public String coverUrl;
            /**
             * The sort key within its press; BookQueries orders the books by it.
             */
            public int position;
            public int pressId;
            public int term;
            public int grade;
        }
    }

    public static class Section {

        public static class Entry {
        }
    }
}
