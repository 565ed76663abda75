// Stand-in for the mtop SDK: the default filter chain of an instance (the SDK's own signing and
// network stages are done by the stand-in's MtopBuilder, so the chain starts empty).
package mtopsdk.framework.manager.impl;

public class InnerFilterManagerImpl extends AbstractFilterManager {
}
