/*
 * Response with the hot search words, each wrapped in its own KeywordsList object holding one
 * keywords string, so callers read getKeywordsList().get(i).getKeywords().
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 热门搜索词
 */
public class KeywordResp extends Resp {
    private List<KeywordsList> keywordsList;

    public List<KeywordsList> getKeywordsList() {
        return keywordsList;
    }

    public static class KeywordsList {
        private String keywords;

        public String getKeywords() {
            return keywords;
        }
    }
}
