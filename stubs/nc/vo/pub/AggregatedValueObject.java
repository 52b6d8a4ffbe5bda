/*
 * Stand-in for the host platform: a bill made of a head value object and its children.
 */
package nc.vo.pub;

public abstract class AggregatedValueObject {

	public abstract SuperVO getParentVO();
}
