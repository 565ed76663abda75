// Stand-in for the mtop SDK: marker for request data objects.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject extends java.io.Serializable {
}
