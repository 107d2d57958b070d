package com.zensavia.music.pojo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The artist page, built by hand by ArtistApiManager: the artist from "info" plus its modules in
 * display order.
 */
@Getter
@Setter
public class ArtistDetail {

    private Artist artist;

    /**
     * Starts empty, never null.
     */
    private List<Module> moduleList = new ArrayList<Module>();
}
