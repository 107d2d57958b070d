package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.MusicCard;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/***
3. API name: e_youbao/get_music_card_list
         Description:
         Get the music card list of current account.
         Parameters:
         Name	Description	Type	Required
         pageSize	The items in one page	int	true
         pageNo	Point to the page of results buffer	int	true
         Response:
         total: total card number
         data: the music card information
         For example:
5             {
6                 "total": 5,
7                 "data": [
8                     {
9                         "id": "765c26abd78d30cae9a3a0cc225b8f5b",
10                         "card_num": "1234",
11                         "role_name": "member_one",
12                         "valid_date": "2016/01/01",
13                         "state": "complete",
14                         "is_enable": true
15                     },
16                     {
17                                                     "id": "3bb63868a7934cd4672acd5ad48a8642",
18                         "card_num": "1234",
19                         "role_name": "member_two",
20                         "valid_date": "2016/01/01",
21                         "state": "complete",
22                         "is_enable": true
23                     }
24                 ]
25             }
         */
public class MusicCardPagerResponse extends PagerResponse {
    /**
     * Holds one MusicCard per "data" element. "total" counts all cards on the account, so this
     * list holds only one page. For example, a total of 5 with a pageSize of 2 gives pages of 2, 2
     * and 1.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.MusicCard")
    private List<MusicCard> musicCardList = new ArrayList<>();

    public List<MusicCard> getMusicCardList() {
        return musicCardList;
    }

    public void setMusicCardList(List<MusicCard> musicCardList) {
        this.musicCardList = musicCardList;
    }

    /**
     * Hands the pager the same list instance that getMusicCardList returns.
     */
    @Override
    public List getData() {
        return musicCardList;
    }
}
