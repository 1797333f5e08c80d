package com.kk.dict.data.study;

/**
 * Rows of the study database.
 */
public class StudyData {

    /** A character's detail; id 0 marks none. */
    public static class DetailInfo {
        public int id;
        /** HTML of the detail section, shown behind the page head. */
        public String path;
    }
}
