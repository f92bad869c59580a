package data.visio;

import java.util.ArrayList;

import model.camera.Visiophone;

/**
 * The site's visiophones, as the login found them, and which kinds of link they use.
 */
public class VisioData {

    private static VisioData instance;

    private ArrayList<Visiophone> visiophone;
    private boolean haveP2PVisiophone;
    private boolean haveProxyVisiophone;

    public static synchronized VisioData getInstance() {
        if (instance == null) {
            instance = new VisioData();
        }
        return instance;
    }

    /**
     * @return the visiophones, null before the login set them
     */
    public ArrayList<Visiophone> getVisiophone() {
        return visiophone;
    }

    public void setVisiophone(ArrayList<Visiophone> visiophone) {
        this.visiophone = visiophone;
    }

    public void setHaveP2PVisiophone(boolean haveP2PVisiophone) {
        this.haveP2PVisiophone = haveP2PVisiophone;
    }

    public void setHaveProxyVisiophone(boolean haveProxyVisiophone) {
        this.haveProxyVisiophone = haveProxyVisiophone;
    }
}
