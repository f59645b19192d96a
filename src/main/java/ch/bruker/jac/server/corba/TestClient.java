/*
 * Command-line CORBA client that resolves the JacControl object at a corbaloc address and,
 * depending on boolean settings inside connectToServer, logs in and pushes parameter values to it.
 * The constructor builds the ORB from the options in setORBProperties and picks up a host
 * argument. main then calls connectToServer and shutdown in that order, so the ORB is destroyed
 * only after connectToServer returns. Each write step sends pushParameters with the session key
 * returned by login and ends with logout for the same user name. PropertyReader wraps a
 * getParameters call as a Callable.
 */
package ch.bruker.jac.server.corba;

import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.server.corba.ifc.jac.JacControl;
import ch.bruker.jac.server.corba.ifc.jac.JacControlHelper;
import ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt;
import ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType;
import ch.bruker.util.BUtil;

import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.omg.CORBA.ORB;

/**
 * communicates with the JAC server via CORBA interface.
 * 
 */
public final class TestClient
{
   /**
    * Formats the timestamp pushed in the JAC_MICS_GMT_TIME loop, down to milliseconds; no time
    * zone is set on it here, so the JVM default zone applies.
    */
   private final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
   
   /**
    * Created in the constructor and used for the object lookup; shutdown stops and destroys it.
    */
   private ORB orb;
   /**
    * Stays null unless both the lookup and the narrow in connectToServer succeed; every remote
    * call is guarded by that null check.
    */
   private JacControl jacControl = null;
   /**
    * Taken from the argument that follows any argument containing "host"; while null,
    * connectToServer keeps its built-in address.
    */
   private String hostName = null;
   /**
    * Disposed in shutdown before the ORB is stopped.
    */
   private Frame frame = new Frame();

   public static void main(String[] args)
   {
      // Set before the ORB is created in the constructor.
      System.setProperty( "iiop.resolvehostname", "false");
      TestClient testClient = new TestClient(args);
      // With the write settings as they stand in connectToServer, this returns right after the
      // lookup. If the time loop were enabled it would never return, and shutdown would not run.
      testClient.connectToServer();
      testClient.shutdown();
   }


   public TestClient(String[] args)
   {
      // create ORB properties
      Properties props = new Properties();
      // ORB.init reads these properties to choose the ORB implementation, so they have to be in
      // place before that call.
      setORBProperties(props);
      // initialize the ORB
      orb = org.omg.CORBA.ORB.init(args, props);

      // find host name argument
      if ( null != args )
      {
         for ( int i=0; i < args.length; i++ )
         {
            String str = args[i];
            // Any argument containing "host", such as -host, makes the next argument the host
            // name, and the pre-increment skips that value. With several such arguments the last
            // one wins. For example, args {"-host", "server1"} gives hostName server1.
            if ( str.contains("host") )
            {
               hostName = args[++i];
            }
         }
      }

      // Only prints a usage hint; the client still runs against the built-in address.
      if ( hostName == null )
         BUtil.println("arguments: -host w.x.y.z");
   }

   /**
    * Releases the frame first, then the ORB. shutdown(false) does not wait for requests in
    * progress before destroy is tried, and any other failure is printed rather than rethrown.
    */
   protected void shutdown()
   {
      try
      {
         frame.dispose();

         if ( orb != null ) 
         {
            orb.shutdown(false);
            // failures of destroy() are ignored
            try { orb.destroy(); } catch(Exception e) {}
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }


   /**
    * Resolves the server object and runs each enabled write step in a fixed order: debug mode and
    * hub BIS, then the time loop, then the JAC BIS, then the application BIS. A failed lookup
    * returns early. A failure during the remote calls is printed and ends the method without being
    * rethrown.
    */
   protected void connectToServer()
   {
      boolean writeJacBis = false;
      boolean writeApplicationBis = false;
      boolean writeMicsTime = false;
      boolean writeDebugMode = false;
      
      boolean writePCUApplicationBis = false;
      boolean writeRSApplicationBis = false;
      boolean writeBNLApplicationBis = false;
      
      // Exactly one of these three selects which application BIS text is written.
      writePCUApplicationBis = false;
      writeRSApplicationBis = false;
      writeBNLApplicationBis = false;
      // Number of application bis selects: should be at most 1
      int numAppBis = 0;
      
      String sHostName = "10.236.99.56";
      // The URL uses port 5500 and object key JacController; its host is replaced below when one
      // was given on the command line.
      String url = "corbaloc::" + sHostName + ":" + "5500" + "/" + "JacController";

      if (writePCUApplicationBis) {
         System.out.println("Application: pcu");
         numAppBis++;
      }
      if (writeRSApplicationBis) {
         System.out.println("Application: rs");
         numAppBis++;
      }
      
      if (writeBNLApplicationBis) {
         System.out.println("Application: bnl");
         numAppBis++;
      }
      
      // Counting the selections limits the application BIS step to one target. One selection turns
      // the step on and none leaves it off. Two or more, for example PCU and RS giving a count of
      // 2, abort before any connection is made.
      if (numAppBis == 1) {
         writeApplicationBis = true;
      } else if (numAppBis != 0) {
         System.out.println("Error, more than one application bis selected, aborting");
         return;
      }
      

      if ( hostName != null )
      {
         url = "corbaloc::" + hostName + ":" + "5500" + "/" + "JacController";
      }

      org.omg.CORBA.Object jacControlObject = null;
      try
      {
         // A URL the ORB cannot turn into a reference throws here and ends the method.
         jacControlObject = orb.string_to_object(url);
      }
      catch ( Exception e ) 
      {
         e.printStackTrace();
         return;
      }

      if (jacControlObject != null)
      {
         // For a remote reference, narrow asks the server through _is_a whether it implements
         // JacControl, so an unreachable or wrong server shows up here. The exception is printed
         // and jacControl stays null.
         try
         { jacControl = JacControlHelper.narrow(jacControlObject); }
         catch(Exception e)
         { e.printStackTrace(); }
      }

      // jacControl now available on client side
      if(jacControl != null)
      {
         try
         {
            JacValueType _jacValue = new JacValueType();
            JacProperty _jacProperty = new JacProperty("CMU_IO_FIRMWARE_VERSION", _jacValue);
            
            int _key;
            
            // Logs in at developer level. The returned key authorises the pushes and is handed
            // back to logout together with the same user name.
            if (writeDebugMode) {
               _key = jacControl.login("prod", "<password>", JacPublicDefinitions.UserLevel.DEVELOPER.value);
               
               _jacValue = new JacValueType();
               _jacValue.Int32Val(2);
               _jacProperty = new JacProperty("JAC_DEBUG_MODE", _jacValue);
               
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               // Waits 15 seconds after each push in this step before sending the next one.
               Thread.sleep(15000);
               
               _jacValue = new JacValueType();
               _jacValue.StringVal("$Bis, 1, 20090909, 383, BFB, 1#\n" +
                                   "$Prd, Z116922, 00000, 00.00, 1, BCH, 20090909#\n" +
                                   "$Name, JAC HUB 0#\n" +
                                   "$Type, 1.0, 22, 0, jacusb#\n" +
                                   "$Hub, 1.0, 0#\n" +
                                   "$EndBis, 00, 8D#\n");
               _jacProperty = new JacProperty("JAC_USB_HUB0_BIS", _jacValue);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               Thread.sleep(15000);
               
               
               _jacValue = new JacValueType();
               _jacValue.StringVal("$Bis, 1, 20090909, 253, BFB, 1#\n" +
                                   "$Prd, Z116922, 00000, 00.00, 1, BCH, 20090909#\n" +
                                   "$Name, JAC HUB 1#\n" +
                                   "$Type, 1.0, 23, 0, jachub#\n" +
                                   "$Hub, 1.0, 0#\n" +
                                   "$EndBis, 00, 8D#\n");
               _jacProperty = new JacProperty("JAC_HUB_HUB1_BIS", _jacValue);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               
               jacControl.logout(_key, "prod");
            }

            if (writeMicsTime) {
            // Pushes with key 0 rather than a login key, and the loop never exits. An exception is
            // printed and the loop continues; a failed push skips the 60-second sleep, so the next
            // attempt follows at once.
            while(true) {
               try {
                  _jacValue = new JacValueType();
                  _jacValue.StringVal(TIME_FORMAT.format(new Date()));
                  _jacProperty = new JacProperty("JAC_MICS_GMT_TIME", _jacValue);

                  jacControl.pushParameters(0, new JacProperty[]{_jacProperty});
                  Thread.sleep(60000);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            }
            
            // The magic value is pushed under the same session key before the BIS text, and logout
            // follows both.
            if (writeJacBis) {
               _jacValue = new JacValueType();
               _jacValue.Int32Val(0x8b102c4b);
               _jacProperty = new JacProperty("JAC_WRITE_MAGIC", _jacValue);
               _key = jacControl.login("testuser", "<password>", JacPublicDefinitions.UserLevel.DEVELOPER.value);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               
               _jacValue = new JacValueType();
               _jacValue.StringVal("$Bis,1,20111118,2048,JAC,1#\n" +
                                   "$Production,Z127587,00005,00.00,1,BCH,20111118#\n" +
                                   "$Name,JAC JAVA CONTROLLER#\n" +
                                   "$IpAddr,1.1,10.236.99.77,255.255.255.0,10.236.99.1,JAC#\n" +
                                   "$Type,1.0,0,0,jac#\n" +
                                   "$EndBis,21,47#\n");
               _jacProperty = new JacProperty("JAC_BIS", _jacValue);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               
               jacControl.logout(_key, "testuser");
            }
               
            // A different magic value is pushed ahead of APPLICATION_BIS. The text is chosen by
            // the selection settings, checked in the order BNL, RS, PCU. This step runs only when
            // exactly one of them is set, so one branch always fills the string.
            if (writeApplicationBis) {
               _jacValue = new JacValueType();
               _jacValue.Int32Val(0xb565cd76);
               _jacProperty = new JacProperty("JAC_WRITE_MAGIC", _jacValue);
               _key = jacControl.login("testuser", "<password>", JacPublicDefinitions.UserLevel.DEVELOPER.value);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               
               _jacValue = new JacValueType();
               
               if (writeBNLApplicationBis) {
                  _jacValue.StringVal("$Bis,1,20111118,2048,JAC,1#\n" +
                        "$Production,Z134013,00002,00.00,1,BCH,20111118#\n" +
                        "$Name,CMU JAC BNL#\n" +
                        "$IpAddr,1.1,10.236.99.57,255.255.255.0,10.236.99.1,CMU-BNL#\n" +
                        "$Type,1.0,3,0,cmu-bnl#\n" +
                        "$EndBis,21,47#\n");
               } else if (writeRSApplicationBis) {
                  _jacValue.StringVal("$Bis,1,20111118,2048,JAC,1#\n" +
                        "$Production,Z134015,00000,00.00,1,BCH,20111118#\n" +
                        "$Name,CMU JAC RS#\n" +
                        "$IpAddr,1.1,10.236.99.57,255.255.255.0,10.236.99.1,CMU-RS#\n" +
                        "$Type,1.0,2,0,cmu-rs#\n" +
                        "$EndBis,21,47#\n");
               } else if (writePCUApplicationBis) {
                  _jacValue.StringVal("$Bis,1,20111124,2048,JAC,1#\n" +
                        "$Production,Z127349,103,00.01,0,BCH,20111120#\n" +
                        "$Name,LNP PRODIGY UNIT#\n" +
                        "$IpAddr,1.1,10.236.99.56,255.255.255.0,10.236.99.1,PCU#\n" +
                        "$Type,1.0,1,0,pcu#\n" +
                        "$EndBis,21,47#\n");
               }
                  
               _jacProperty = new JacProperty("APPLICATION_BIS", _jacValue);
               jacControl.pushParameters(_key, new JacProperty[]{_jacProperty});
               
               jacControl.logout(_key, "testuser");
            }


            // Reached only when no remote call in the enabled steps threw.
            BUtil.println("successfully completed");
         }
         catch(JacParamNotAvailable na)
         {
            // Reports the parameter id and the server's explanation carried by the exception.
            BUtil.println("\""+na.parId + "\": " + na.statement);
            na.printStackTrace();
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * sets the ORB properties
    * @param props in/out
    */
   private void setORBProperties(Properties props)
   {
      // Sun ORB properties
      props.put("org.omg.CORBA.ORBClass", "com.sun.corba.se.impl.orb.ORBImpl");
      // The ORB and singleton ORB classes are followed by a response wait timeout and TCP
      // timeouts, all given as strings.
      props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.impl.orb.ORBSingleton");
      props.put("com.sun.corba.ee.transport.ORBWaitForResponseTimeout", "5");
      props.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:500:100:500");
      props.put("com.sun.corba.ee.transport.ORBTCPTimeouts", "500:2000:50:1000 ");
   }

   /**
    * Wraps one getParameters request as a Callable, which an executor can run and whose result a
    * caller can wait for through a Future. It uses the JacControl passed in, not the enclosing
    * client's field. As an inner class it can only be created through a TestClient instance.
    */
   public class PropertyReader implements Callable<JacPropertyExt[]>
   {
      private final String[]    props;
      private final JacControl  jacControl;

      public PropertyReader(JacControl jacControl, String[] props)
      {
         this.props = props;
         this.jacControl = jacControl;
      }

      public JacPropertyExt[] call() throws Exception
      {
         // Exceptions from the remote call, including JacParamNotAvailable, propagate to the
         // caller of call(), for example through Future.get.
         return jacControl.getParameters(props);
      }

   }

}
