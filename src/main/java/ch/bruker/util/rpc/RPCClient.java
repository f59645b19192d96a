package ch.bruker.util.rpc;

import ch.bruker.util.BUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Provides a simple Remote Procedure Call (RPC) client utility.
 * 
 * <p>
 * This utility allows to call methods of a RPCServer instance running on an application.
 * It also allows to receive events from the RPCServer instance.
 * </p>
 * 
 * <p>
 * The definition of the remote callable methods and the events that can be received has to be done using a Java interface.
 * The name of the remote class is derived from the calling class name by removing its last eight characters.
 * Both RPCServer instance and RPCClient instance need to implement this interface one way or the other.
 * Internally, Java reflection is used to call the requested method.
 * To use these definitions, they have to be available on both,
 * the client side and the server side.
 * </p>
 * 
 * <p>
 * If an error occures while calling a method or sending an event, the method {@link ch.bruker.util.rpc.RPCClient#disconnect()}, followed by
 * {@link ch.bruker.util.rpc.RPCClient#connect(String, int)} need to be called to establish a connection again.
 * </p>
 *
 */
public final class RPCClient {
  protected      Map<Long, ch.bruker.util.rpc.RPCRequest>  pendingRequestMap = new TreeMap<Long, ch.bruker.util.rpc.RPCRequest>();
  protected      Map<Long, ch.bruker.util.rpc.RPCResponse> responseMap       = new TreeMap<Long, ch.bruker.util.rpc.RPCResponse>();
  protected      Map<String, Object>                                              eventHandlerMap   = new TreeMap<String, Object>();
  private static long                                                            requestIDCounter  = 0;
  private        Socket                                                          socket;
  protected      ObjectInputStream objectInputStream;
  private        ObjectOutputStream                                               objectOutputStream;
  private        ch.bruker.util.rpc.RPCClient.ReceiveThread                       receiveThread;

  private static synchronized long createRequestID() {
    return requestIDCounter++;
  }

  /**
   * Connects to the remote server.
   * 
   * <p>
   * After the connect, methods of the server can be called.
   * </p>
   * 
   * @param hostName hostname or ip address of the server to connect to.
   * @param port port number of the server to connect to.
   * @throws Exception if connecting to the server failed.
   */
  public synchronized void connect(String hostName, int port) throws Exception {
    socket = new Socket();
    socket.connect(new InetSocketAddress(hostName, port), 1000);
    socket.setTcpNoDelay(true);
    objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    objectOutputStream.flush();
    objectInputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
    objectInputStream.setObjectInputFilter(ch.bruker.util.rpc.RPCServer.CLASS_FILTER);
    receiveThread = new ch.bruker.util.rpc.RPCClient.ReceiveThread();
    receiveThread.start();
  }

  /**
   * Disconnects from the remote server.
   */
  public synchronized void disconnect() {
    try {
      if (objectOutputStream != null) {
        objectOutputStream.close();
      }
      if (objectInputStream != null) {
        objectInputStream.close();
      }
      if (socket != null) {
        socket.close();
      }
      pendingRequestMap.clear();
      responseMap.clear();
    } catch (Exception e) {
    }
  }

  /**
   * Registers a event listener class instance to be executed if an event occures.
   * 
   * <p>
   * This method registers a locally defined event receiver (so called event handler) to be executed if
   * a remote event occures. The instance that is given as an argument needs to implement the same
   * interface as the corresponding server side class that sends the events.
   * </p>
   * 
   * @param eventHandler event handler to be registered to receive remote events.
   */
  public void registerEventHandler(Object eventHandler) {
    synchronized (this) {
      eventHandlerMap.put(eventHandler.getClass().getCanonicalName(), eventHandler);
    }
  }

  /**
   * Unregisters a event listener class instance to be no longer executed.
   * 
   * <p>
   * This method reverses the method {@link ch.bruker.util.rpc.RPCClient#registerEventHandler(Object)} by unregistering
   * a local event handler that was registered before.
   * </p>
   * 
   * @param eventHandler event handler to be unregistered from receiving remote events.
   */
  public void unregisterEventHandler(Object eventHandler) {
    synchronized (this) {
      eventHandlerMap.remove(eventHandler.getClass().getCanonicalName());
    }
  }

  /**
   * Executes a remote procedure call by invoking a predefined method of the remote server.
   * As return value, a remote exception is threatned as a runtime exception.
   * This method can be used, if the callee needs not to handle a remote exception at the
   * callee.
   * 
   * @param className name of the calling class, or null to take it from the call stack.
   * @param argumentList list of all arguments that are necessary to call the method.
   * @throws RuntimeException if a remote exception occurs.
   * @return if the method is defined with a return value, the return value is given back by this method.
   */
  public Object callSafeRemoteMethod(String className, Object... argumentList) {
    ch.bruker.util.rpc.RPCResponse response = sendRequest(className, argumentList);
    if (response != null) {
      if (response.isException == true) {
        if ((response.returnValue instanceof RuntimeException)) {
          throw (RuntimeException) response.returnValue;
        } else {
          throw new RuntimeException((Throwable) response.returnValue);
        }
      }
      return response.returnValue;
    } else {
      // timeout occured
      return null;
    }
  }

  /**
   * Executes a remote procedure call by invoking a predefined method of the remote server.
   * As return value, a remote exception is threatned as a exception.
   * This method must be used, if the callee needs to handle the remote exception 
   * by himself.
   * 
   * @param className name of the calling class, or null to take it from the call stack.
   * @param argumentList list of all arguments that are necessary to call the method.
   * @throws Exception if a remote exception occurs.
   * @return if the method is defined with a return value, the return value is given back by this method.
   */
  public Object callUnsafeRemoteMethod(String className, Object... argumentList) throws Exception {
    ch.bruker.util.rpc.RPCResponse response = sendRequest(className, argumentList);
    if (response == null) {
      // timeout occured
      return null;
    }
    if (response.isException == true) {
      if ((response.returnValue instanceof Exception)) {
        throw (Exception) response.returnValue;
      } else {
        // if a non-exception object was thrown, encapsulate it into an exception
        throw new Exception((Throwable) response.returnValue);
      }
    }
    return response.returnValue;
  }

  private ch.bruker.util.rpc.RPCResponse sendRequest(String className, Object[] argumentList) {
    ch.bruker.util.rpc.RPCRequest request = new ch.bruker.util.rpc.RPCRequest();
    StackTraceElement stackTraceElement;

    request.requestID = createRequestID();

    if (className == null) {
      // class and method name are taken from the stack frame one level further up
      stackTraceElement = Thread.currentThread().getStackTrace()[4];
      className = stackTraceElement.getClassName();
    } else {
      // only the method name is taken from the caller's stack frame
      stackTraceElement = Thread.currentThread().getStackTrace()[3];
    }
    request.className = className.substring(0, className.length() - 8);
    request.methodName = stackTraceElement.getMethodName();
    request.argumentList = argumentList;

    synchronized (this) {
      try {
        objectOutputStream.reset();
        objectOutputStream.writeObject(request);
        objectOutputStream.flush();
        pendingRequestMap.put(request.requestID, request);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      BUtil.println("RPC request sent: " + request.toString());
      try {
        // timeout handling
        long startTime = System.currentTimeMillis();
        while (responseMap.containsKey(request.requestID) == false) {
          if (System.currentTimeMillis() < startTime + timeout) {
            wait(timeout);
          } else {
            break;
          }
        }
      } catch (InterruptedException e) {
      }
      return responseMap.remove(request.requestID);
    }
  }

  private volatile static long timeout = 10000;

  public static void setTimeout(long timeout) {
    ch.bruker.util.rpc.RPCClient.timeout = timeout;
  }

  private class ReceiveThread extends Thread {

    protected ReceiveThread() {
      super("RPCClient.ReceiveThread");
    }

    @Override
    public void run() {
      try {
        while (true) {
          boolean success = true;
          Object object = null;
          try {
            object = objectInputStream.readObject();
          } catch (InvalidClassException e) {
            // the received class does not match the local class version
            success = false;
          } catch (ClassNotFoundException e1) {
            // a received class is not available locally
            success = false;
          }
          if (success == true) {
            if (object instanceof RPCResponse) {
              synchronized (ch.bruker.util.rpc.RPCClient.this) {
                ch.bruker.util.rpc.RPCResponse response = (ch.bruker.util.rpc.RPCResponse) object;
                ch.bruker.util.rpc.RPCRequest request = pendingRequestMap.remove(response.requestID);
                BUtil.println("RPC response received: " + response.toString());
                if (request != null) {
                  responseMap.put(response.requestID, response);
                  ch.bruker.util.rpc.RPCClient.this.notifyAll();
                }
              }
            } else if (object instanceof RPCEvent) {
              ch.bruker.util.rpc.RPCEvent event = (ch.bruker.util.rpc.RPCEvent) object;
              BUtil.println("RPC event received: " + event.toString());
              Object eventHandler = null;
              synchronized (ch.bruker.util.rpc.RPCClient.this) {
                eventHandler = eventHandlerMap.get(event.className);
              }
              if (eventHandler != null) {
                try {
                  Method method = RPCServer.getServiceMethod(eventHandler, event);
                  if (method != null) {
                    method.invoke(eventHandler, event.argumentList);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          } else {
            BUtil.println();
            JOptionPane.showMessageDialog(null, "Error: Debug Gui - Server missmatch. Please download debug gui.");
            System.exit(1);
          }
        }
      } catch (EOFException e) {
      } catch (Exception e) {
        if (e.getMessage() != null) {
          if (e.getMessage().toLowerCase().equals("socket closed")) {
            // quiet
          } else {
            e.printStackTrace();
          }
        } else {
          e.printStackTrace();
        }
      }
    }
  }
}
