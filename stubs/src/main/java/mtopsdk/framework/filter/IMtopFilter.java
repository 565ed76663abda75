// Stand-in for the mtop SDK: a named filter.
package mtopsdk.framework.filter;

public interface IMtopFilter {
    String getName();
}
