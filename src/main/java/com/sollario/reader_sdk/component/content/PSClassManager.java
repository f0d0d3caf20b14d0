/*
 * Plain holder of six class references with getters and setters. Nothing is checked, so any class
 * or null can be stored, and each getter returns null until its setter has run.
 */
package com.sollario.reader_sdk.component.content;

/** Which activity and fragment classes the SDK opens for each screen. */
public class PSClassManager {
    private Class<?> readerActivityClass;
    private Class<?> popupsClass;
    private Class<?> savedPopupsClass;
    private Class<?> popupActivityClass;
    private Class<?> pageBrowserClass;
    private Class<?> searchClass;

    /**
     * Returned as stored; callers check for null before launching.
     */
    public Class<?> getReaderActivityClass() { return readerActivityClass; }
    public void setReaderActivityClass(Class<?> c) { readerActivityClass = c; }
    public Class<?> getPopupsClass() { return popupsClass; }
    public void setPopupsClass(Class<?> c) { popupsClass = c; }
    public Class<?> getSavedPopupsClass() { return savedPopupsClass; }
    public void setSavedPopupsClass(Class<?> c) { savedPopupsClass = c; }
    public Class<?> getPopupActivityClass() { return popupActivityClass; }
    public void setPopupActivityClass(Class<?> c) { popupActivityClass = c; }
    public Class<?> getPageBrowserClass() { return pageBrowserClass; }
    public void setPageBrowserClass(Class<?> c) { pageBrowserClass = c; }
    public Class<?> getSearchClass() { return searchClass; }
    public void setSearchClass(Class<?> c) { searchClass = c; }
}
