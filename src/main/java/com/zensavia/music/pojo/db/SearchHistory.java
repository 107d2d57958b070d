/*
 * xUtils maps each field to its annotated column. Callers fill keyword and createDate, and only
 * keyword is read back, since the class has no date getter.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * One searched keyword per row, with the time it was searched.
 */
@Table(name = "tbl_search_history")
public class SearchHistory {

    @Id(column = "id")
    private Integer id;

    @Column(column = "keyword")
    private String keyword;

    /**
     * This column name is camel case, unlike the snake_case columns of tbl_played_history.
     */
    @Column(column = "createDate")
    private Date createDate;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
