package ch.bruker.jac.config;

import static org.junit.Assert.assertEquals;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.jac.config.JacPublicDefinitions.LogLevel;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Timers and clock: a JAC_TIMER_n "time;PARAM;value;0" pushed to the configuration sets the parameter when the
 * unit's clock (REAL_TIME_GMT) reaches that time; without a clock it is refused.
 */
public class TimerParameterTest {

	private static final String TARGET = "JAC_JACCONTROLLER_CORBA_STATUS_PATH_LOGGING";

	private final Configuration configuration = new Configuration();

	@Test
	public void oneShotTimerSetsParameterAtItsTimeAndResetsItself() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(RealTimeGmtParameter.JAC_REAL_TIME_PATTERN);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// the unit's clock runs far from the machine's, so the timer must go by REAL_TIME_GMT
		long clock = format.parse("2020/01/01 00:00:00.000").getTime();
		assertEquals(ConfigurationError.JAC_DEF_OK, configuration.updateStringParameter("REAL_TIME_GMT", format.format(clock), 0));
		EnumParameter target = (EnumParameter) configuration.getParameter(TARGET);
		StringParameter timer = (StringParameter) configuration.getParameter("JAC_TIMER_1");

		assertEquals(ConfigurationError.JAC_DEF_OK,
				configuration.updateStringParameter("JAC_TIMER_1", format.format(clock + 1500) + ";" + TARGET + ";" + LogLevel.DETAILED.value + ";0", 0));

		assertEquals("set before its time", LogLevel.STANDARD.value, target.getValue());
		long deadline = System.currentTimeMillis() + 5000;
		while (!(target.getValue() == LogLevel.DETAILED.value && timer.getValue().equals(TimerParameter.DEFAULT_TIMER_VALUE))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(LogLevel.DETAILED.value, target.getValue());
		assertEquals(TimerParameter.DEFAULT_TIMER_VALUE, timer.getValue());
	}

	@Test
	public void timerWithoutGmtTimeIsRefused() {
		assertEquals(ConfigurationError.JAC_DEF_PARAMETER_RELATED_PARAMETER_OUT_OF_RANGE,
				configuration.updateStringParameter("JAC_TIMER_1", "2020/01/01 00:00:01.500;" + TARGET + ";" + LogLevel.DETAILED.value + ";0", 0));
		assertEquals(TimerParameter.DEFAULT_TIMER_VALUE, ((StringParameter) configuration.getParameter("JAC_TIMER_1")).getValue());
	}
}
