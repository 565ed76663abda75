// Stand-in for the mtop SDK: what a filter tells the chain.
package mtopsdk.framework.domain;

public interface FilterResult {
    String CONTINUE = "CONTINUE";
    String STOP = "STOP";
}
