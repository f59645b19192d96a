/*
 * Wraps a GUI group definition and delegates its ordinal and name to it. Ordering and equality go
 * by ordinal only, so two wrappers of groups with the same ordinal compare as equal.
 */
package ch.bruker.jac.config;

public class GuiGroup implements Comparable<GuiGroup>, Parameter.GuiGroupIfc {
	public final Parameter.GuiGroupIfc guiGroupEnum;
	
	public GuiGroup(Parameter.GuiGroupIfc guiGroupEnum) {
		this.guiGroupEnum = guiGroupEnum;
	}
	
	@Override
	public int ordinal() { return guiGroupEnum.ordinal(); }
	
	@Override
	public String getName() { return guiGroupEnum.getName(); }

	@Override
	public int compareTo(GuiGroup o) {
		return guiGroupEnum.ordinal()-o.ordinal();
	}

	public boolean equals(GuiGroup o) {
		if (guiGroupEnum.ordinal() == o.ordinal())
			return true;
		else
			return false;
	}
}
