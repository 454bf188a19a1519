/*
 * Filled reflectively by toBean from the config response. ContactPresenter then copies each of the
 * three strings into SpUtils under its own key.
 */
package com.brarolia.ysfzdp.bean;

/**
 * 客服联系方式与系统配置
 */
public class SystemConfig {
    private String wx_service;
    private String special_id_num;
    private String version_service;

    public String getWx_service() {
        return wx_service;
    }

    public String getSpecial_id_num() {
        return special_id_num;
    }

    public String getVersion_service() {
        return version_service;
    }
}
