/*
 * A Gson object model for a page's title bar: a top-level type plus optional left, right and title
 * sections, each with its own type, label or image and a callBackMethod name. Only the top-level
 * type has a setter; everything else is filled by reflection and read through getters. A section
 * missing from the JSON stays null, so readers must null-check left, right, titleView and
 * searchMethods.
 */
package com.belvalin.android.healthcity_wonders.entity;

/**
 * Title bar set-up sent by a page through setHeader (filled by Gson).
 */
public class HeaderEntity {

    private String type;
    private LeftBean left;
    private RightBean right;
    private TitleViewBean titleView;

    public String getType() {
        return type;
    }

    /**
     * This lets code change the header type after parsing without touching the sections.
     */
    public void setType(String type) {
        this.type = type;
    }

    public LeftBean getLeft() {
        return left;
    }

    public RightBean getRight() {
        return right;
    }

    public TitleViewBean getTitleView() {
        return titleView;
    }

    /**
     * The nested classes are static, so Gson can create them without an enclosing HeaderEntity.
     */
    public static class LeftBean {
        private String type;
        private String title;
        private String imgName;
        private String imgUrl;
        /**
         * Only the left section carries backUrl; RightBean has no such field.
         */
        private String backUrl;
        /**
         * Holds a method name as plain text, unchecked; a null means the JSON gave none.
         */
        private String callBackMethod;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgName() {
            return imgName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getBackUrl() {
            return backUrl;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }
    }

    public static class RightBean {
        private String type;
        private String title;
        private String imgName;
        private String imgUrl;
        private String callBackMethod;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgName() {
            return imgName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }
    }

    public static class TitleViewBean {
        private String type;
        private String title;
        private String placeholder;
        private String callBackMethod;
        /**
         * Nested search hooks; this stays null unless the JSON supplies searchMethods.
         */
        private SearchMethodsBean searchMethods;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }

        public SearchMethodsBean getSearchMethods() {
            return searchMethods;
        }

        public static class SearchMethodsBean {
            /**
             * Each of the three holds a method name for one editing phase (begin, end, changed);
             * Gson matches the field names to the JSON keys exactly, in lower case as written.
             */
            private String editingdidbegin;
            private String editingdidend;
            private String editingchanged;

            public String getEditingdidbegin() {
                return editingdidbegin;
            }

            public String getEditingdidend() {
                return editingdidend;
            }

            public String getEditingchanged() {
                return editingchanged;
            }
        }
    }
}
