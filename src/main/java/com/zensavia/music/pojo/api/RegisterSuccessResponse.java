/*
 * Binds the "data" object of a registration reply to a RegisterInfo.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.RegisterInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

public class RegisterSuccessResponse extends ApiResponse {

    @JsonMapping(tagPath = "data",
            genericType = "com.zensavia.music.pojo.RegisterInfo")
    private RegisterInfo data;

    public RegisterInfo getData() {
        return data;
    }

    public void setData(RegisterInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only the data field; unlike AllFavouriteResponse, the ApiResponse part is not
        // appended.
        return "RegisterSuccessResponse{" +
                "data=" + data +
                '}';
    }
}
