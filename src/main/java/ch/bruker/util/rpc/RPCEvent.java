package ch.bruker.util.rpc;

/**
 * Defines an event that can be called from a RPCServer instance to a RPCClient.
 * 
 * This class is especially designed for use as part of the method {@link ch.bruker.util.rpc.RPCServer#sendEvent(Object...)}
 *
 */
public class RPCEvent extends ch.bruker.util.rpc.RPCRequest {
  private static final long serialVersionUID = -2134971151769851917L;
}
