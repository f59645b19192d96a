/*
 * Root XML document for monitoring parameters: a version element, then a wrapped list of
 * MonitoringParameter entries. Field access binds the private fields directly, so marshalling
 * needs no getter for the list.
 */
package ch.bruker.jac.logic.monitoring;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MonitoringParmeters")
@XmlAccessorType(XmlAccessType.FIELD)
public class MonitoringParmetersXml {
	@XmlElement()
	private int xmlVersion;
	/**
	 * Writes a MonitoringParameterList element with one param child per entry; a null list leaves
	 * the wrapper out.
	 */
	@XmlElementWrapper(name = "MonitoringParameterList")
	@XmlElement(name = "param")
	private List<MonitoringParameter> parameterList;
	
	public int getXmlVersion() {
		return xmlVersion;
	}
	public void setXmlVersion(int xmlVersion) {
		this.xmlVersion = xmlVersion;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list appear when marshalled.
	 */
	public void setParameterList(List<MonitoringParameter> newParameterList) {
		parameterList=newParameterList;
	}
}
