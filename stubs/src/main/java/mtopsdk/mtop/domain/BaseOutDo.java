// Stand-in for the mtop SDK: base of typed response objects.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
    public String api;
    public String v;
    public String[] ret;

    public abstract Object getData();
}
