package ch.bruker.bfb.nodetree.node;

/**
 * Delegate of nodes which are not implemented.
 */
public final class NotImplementedSpecificNodeDelegate extends GenericNodeDelegate
{
	private static final long serialVersionUID = 6062713087480288374L;
	
    /**
     * Default constructor
     */
    public NotImplementedSpecificNodeDelegate()
    {super(NotImplementedSpecificNodeDelegate.class.getName());}
}
