/*
 * Maps one row of tbl_song_local: a song id, the song as a JSON string, and a flag recorded with
 * it, keyed by id.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_song_local")
public class SongLocal {

	@Id(column = "id")
	private Integer id;

	@Column(column = "song_id")
	private String songId;

	@Column(column = "song_json")
	private String songJson;

	/**
	 * Primitive boolean, so a new instance starts at false; the setter is named setIsDetail while
	 * the getter is isDetail.
	 */
	@Column(column = "is_detail")
	private boolean isDetail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongJson() {
		return songJson;
	}

	public void setSongJson(String songJson) {
		this.songJson = songJson;
	}

	public boolean isDetail() {
		return isDetail;
	}

	public void setIsDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}
}
