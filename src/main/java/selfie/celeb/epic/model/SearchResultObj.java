/*
 * Wraps a Gson-parsed response whose "result" array becomes lstResult. The list is null when that
 * key is absent.
 */
package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResultObj {
    @SerializedName("result")
    private List<SearchResultModel> lstResult;

    public List<SearchResultModel> getResult() {
        return lstResult;
    }

    public void setResult(List<SearchResultModel> lstResult) {
        this.lstResult = lstResult;
    }
}
