/*
 * Holds wallet data in public fields. Only setKulXu calls Constants.updateDataNotify after
 * changing its field; writing KulXu or any other field directly makes no such call.
 */
package com.bradetor.sdk.bl.objects;

import com.bradetor.sdk.bl.Constants;

public class WalletInfo {
    public String KulXu;

    public String PointNextLevel;

    public int KulLevel;
    public String KulVipLevel;
    public String KulStar;
    public String KulPoint;
    public void setKulXu(String kulXu) {
        KulXu = kulXu;
        Constants.updateDataNotify();
    }
}
