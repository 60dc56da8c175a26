/*
 * Carries four strings for one area: the area name, the Pm2_5 and Pm2_5_24h readings and a quality
 * label. The readings are stored as text, so any numeric comparison needs the caller to parse them
 * first.
 */
package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的Pm2_5实体类。 相关说明：
 */
public class Pm2_5 {
    private String Area;
    private String Pm2_5;
    private String Pm2_5_24h;
    private String Quality;

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getPm2_5() {
        return Pm2_5;
    }

    public void setPm2_5(String pm2_5) {
        Pm2_5 = pm2_5;
    }

    public String getPm2_5_24h() {
        return Pm2_5_24h;
    }

    public void setPm2_5_24h(String pm2_5_24h) {
        Pm2_5_24h = pm2_5_24h;
    }

    public String getQuality() {
        return Quality;
    }

    public void setQuality(String quality) {
        Quality = quality;
    }
}
