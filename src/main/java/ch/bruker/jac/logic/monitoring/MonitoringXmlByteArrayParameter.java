package ch.bruker.jac.logic.monitoring;

import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleByteArrayParameter;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class MonitoringXmlByteArrayParameter extends SimpleByteArrayParameter {
  private static final long serialVersionUID = -1943605068713092242L;
  protected JAXBContext jaxbContext=null;
	public final static String DEFAULT_VALUE=
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<MonitoringParmeters>\n"
			+"    <xmlVersion>0</xmlVersion>\n"
			+"    <MonitoringParameterList>\n"
			+"    </MonitoringParameterList>\n"
			+"</MonitoringParmeters>\n";
	/** Default access level is PAR_READ_ONLY. */
	public MonitoringXmlByteArrayParameter() {
		super(DEFAULT_VALUE.getBytes(), 
				Parameter.ParameterStorageClass.VOLATILE, 
				Parameter.ParameterAccessLevel.PAR_READ_ONLY);
				try {
					jaxbContext= JAXBContext.newInstance(MonitoringParmetersXml.class);
				} catch (JAXBException e1) {
					e1.printStackTrace();
				}
	}
	private final Set<String> blacklist=new HashSet<String>();
	private final Set<String> addlist=new HashSet<String>();
	
	/** Excludes parameters matching the given pattern.
	 * Stars and question marks are wildcards in this respect.
	 * */
	public synchronized void blacklist(String parameterId) {
		blacklist.add(parameterId);	
	}
		
	/** add a parameter additionally that do not have either an accessLevel of public or readOnly. */
	public synchronized void addAdditionally(String parameterId) {
		addlist.add(parameterId);	
	}
	
	/** Auxiliary method.
	 * @param pattern Wildcards: * and ? are supported.
	 */
	private boolean match(String text, String pattern) {
	  return text.matches(pattern.replace("?", ".?").replace("*", ".*?"));
	}
	
	private boolean blackListMatch(String parameterName) {
		for (String b: blacklist) {
			if (match(parameterName, b))
				return true;
		}
		return false;
	}

	/** Builds the monitoring XML from the given parameters and stores it as the value of this parameter.
	 * @param allParameters The parameters to choose from.
	 */
	public synchronized void set(TreeMap<String, Parameter> allParameters){
		MonitoringParmetersXml mpx=new MonitoringParmetersXml();
		mpx.setXmlVersion(0);
		List<MonitoringParameter> parameterList=new Vector<MonitoringParameter>();
		for (Map.Entry<String, Parameter> p: allParameters.entrySet()) {
			Parameter.ParameterAccessLevel pal=p.getValue().getAccessLevel();
			if ((pal==Parameter.ParameterAccessLevel.PAR_PUBLIC || pal==Parameter.ParameterAccessLevel.PAR_READ_ONLY) && !blackListMatch(p.getKey())
					|| addlist.contains(p.getKey())) {
				MonitoringParameter mp=new MonitoringParameter();
				mp.setId(p.getKey());
				mp.setRecommendedAcquisitionPeriod(p.getValue().getRecommendedMonAcqPeriod());
				parameterList.add(mp);
			}
		}
		mpx.setParameterList(parameterList);	
		try {
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter w=new StringWriter();
			jaxbMarshaller.marshal(mpx, w);
			setValue(w.toString().getBytes());
			// write the monitoringXml value to a file, if that file exists:
			File checkFile = new File("/tmp/jac/app/monitoringXml.txt");
			if(checkFile.exists()) 
				jaxbMarshaller.marshal(mpx, checkFile);
			if(JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
				BUtil.println("MonitoringXmlByteArrayParameter.set():");
				BUtil.println(w.toString());
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}
}
