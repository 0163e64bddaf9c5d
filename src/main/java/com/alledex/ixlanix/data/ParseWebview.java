/*
 * Wraps a web view entry record and returns its lowercase "url" column, or null when it is unset.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseObject;

public class ParseWebview {

    private ParseObject parseObject;

    public ParseWebview(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getUrl()
    {
        return parseObject.getString("url");
    }


}
