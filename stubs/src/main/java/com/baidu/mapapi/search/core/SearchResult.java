// Stand-in for the Baidu Search SDK's SearchResult: the base of every search answer.
package com.baidu.mapapi.search.core;

public abstract class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
