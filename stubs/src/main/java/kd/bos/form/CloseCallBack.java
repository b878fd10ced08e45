// Stand-in for the Kingdee platform type kd.bos.form.CloseCallBack: which plug-in, under which key, hears that a shown form closed.
package kd.bos.form;

public class CloseCallBack {

    private final String pluginName;
    private final String actionId;

    public CloseCallBack(String pluginName, String actionId) {
        this.pluginName = pluginName;
        this.actionId = actionId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getActionId() {
        return actionId;
    }
}
