/*
 * Base for the delegates that make remote calls, holding the class name used to address those
 * calls and a transient RPC client, which is null after deserialization.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.util.rpc.RPCClient;

import java.io.Serializable;

public class AbstractNodeDelegate implements Serializable{
    private static final long serialVersionUID = 1201191327850387431L;
    public transient RPCClient rpcClient;
    protected String className;
    public AbstractNodeDelegate(String className){
        this.className = className;
    }
}
