/*
 * Holds a default text with its resource key and project, and resolves the localized text through
 * ResManager on every call rather than caching it, so the result follows the current language.
 */
package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本：每次取值时按当前语言加载
 */
public class MultiLangEnumBridge {

    private final String defaultText;

    private final String resourceKey;

    private final String resourceProject;

    public MultiLangEnumBridge(String defaultText, String resourceKey, String resourceProject) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.resourceProject = resourceProject;
    }

    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceKey, resourceProject);
    }
}
