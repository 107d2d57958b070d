/*
 * Wraps a list of Module objects on top of ApiResponse.
 */
package com.zensavia.music.pojo.api;

import java.util.ArrayList;
import java.util.List;

public class ModuleListResponse extends ApiResponse{

    /**
     * Starts as an empty list and carries no JsonMapping annotation, unlike the other response
     * fields here.
     */
    private List<com.zensavia.music.pojo.Module> moduleList = new ArrayList<>();

    public List<com.zensavia.music.pojo.Module> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<com.zensavia.music.pojo.Module> moduleList) {
        this.moduleList = moduleList;
    }
}
