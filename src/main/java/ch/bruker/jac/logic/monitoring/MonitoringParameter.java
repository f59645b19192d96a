/*
 * JAXB-mapped entry that pairs a parameter id with a recommended acquisition period, both written
 * as XML attributes.
 */
package ch.bruker.jac.logic.monitoring;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MonitoringParameter {
	@XmlAttribute
	String id;
	@XmlAttribute
	Long recAcqPer;
	public void setId(String id) {
		this.id=id;
	}
	
	public void setRecommendedAcquisitionPeriod(long ms) {
		recAcqPer=ms;
	}
}
