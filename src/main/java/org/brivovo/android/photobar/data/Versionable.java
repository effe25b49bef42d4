package org.brivovo.android.photobar.data;

/**
 * Elements that report a version and set it relative to a parent.
 */
public interface Versionable {
    /**
     * @return - версия элемента
     */
    long getVersion();

    /**
     * Устанавливает версию элемента
     * @param version - версия
     */
    void buildVersion(Structurable parent, long version);
}
