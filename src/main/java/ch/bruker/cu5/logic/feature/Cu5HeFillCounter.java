/*
 * Estimates how much helium supply pressure refills add per day and how many refills happened in
 * the last 24 h, and publishes both as read-only volatile parameters. While enabled, each loop
 * call watches the supply valve. A refill starts when the valve opens, stays open as long as the
 * valve is seen open again within 20 s, and ends 20 s after the last open reading. At that point
 * the pressure rise is stored under its end time. Every 60th loop call weights the stored rises,
 * prunes old ones and sets both parameters, and disableCounter resets all of this state.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.util.BUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Monitor the time dependency of the refilling process.
 * 
 */
public class Cu5HeFillCounter
{
   private Cu5Io cu5Io;
   private FloatParameter heSupFillLastDay;
   public Int32Parameter heFillCountLastDay;
   private boolean enabled = false;
   private float hePressureBeforeRefill = 0.0f;
   /**
    * Zero means no refill is in progress; otherwise it holds the time of the latest loop call that
    * saw the supply valve open, so a refill is closed 20 s after the valve was last seen open.
    */
   private long lastRefillTime = 0;

   /**
    * Holds positive pressure rises keyed by the millisecond the refill was closed; TreeMap keeps
    * them in time order, and a second refill closed in the same millisecond would replace the
    * first.
    */
   private Map<Long, Float> lastDaysRefills = new TreeMap<Long, Float>();
   
   /**
    * Counts enabled loop calls since the last disableCounter; the statistics are recomputed
    * whenever it is a multiple of 60.
    */
   private int secondCounter;
   
   /**
    * Initialize the counter.
    * @param config
    * @param cu5Io
    */
   public Cu5HeFillCounter(Configuration config, Cu5Io cu5Io)
   {
      this.cu5Io = cu5Io;
      
      this.heSupFillLastDay = new SimpleFloatParameter("CU5_HE_FILL_DELTA_SUM", Cu5GuiGroupDefinitions.Valves.CU5_HE_FILL_DELTA_SUM, Parameter.IsDefaultSelected.NO,
            "He refill amount / 24h", new FloatParameter.FloatParameterRange(0.0f, 0.0f, 20.0f), new FloatParameter.FloatParameterResolution(0.01f, "4.2", "bar"),
            Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY, Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config);
      this.heSupFillLastDay.setDisplayedRange(0.0f, 5.0f);
      
      this.heFillCountLastDay = new SimpleInt32Parameter("CU5_HE_FILL_COUNT", Cu5GuiGroupDefinitions.Valves.CU5_HE_FILL_COUNT, Parameter.IsDefaultSelected.NO,
            "He refill count / 24h", new Int32Parameter.Int32ParameterRange(0, 0, 200), new Int32Parameter.Int32ParameterResolution(1, ""),
            Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY, Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config);
      this.heFillCountLastDay.setDisplayedRange(0, 20);
   }

   public void initialize(Configuration config)
   {
   }

   /**
    * This part of the code is called cyclically.
    */
   public void loop()
   {
      if (this.enabled)
      {
         long currentTime = System.currentTimeMillis();
         
         // While idle, a refill begins on the first call that sees the supply valve open, and the
         // pressure read at that moment is the baseline for the rise.
         if (this.lastRefillTime == 0)
         {
            // last refill time is not set
            if (this.cu5Io.valve5HeSupBool.getValue())
            {
               // detects that the operator starts an action.
               this.hePressureBeforeRefill = this.cu5Io.heSupplyPressure.getValue(-3).floatValue();
               this.lastRefillTime = System.currentTimeMillis();
            }
         }
         else
         {
            // last refill time is set.
            if (currentTime > this.lastRefillTime + 20000)
            {
               // For example, a baseline of 1.20 bar and 1.65 bar now gives a delta of 0.45 bar; a
               // zero or negative delta is printed but not stored.
               float delta = this.cu5Io.heSupplyPressure.getValue() - this.hePressureBeforeRefill;
               BUtil.println("Cold state, filled " + delta + "bar");
               if (delta > 0.0f)
                  this.lastDaysRefills.put(Long.valueOf(currentTime), Float.valueOf(delta));
               
               this.lastRefillTime = 0; // we wait now until operator starts a new action.
            }
            else 
            {
               // still in process.
               if (this.cu5Io.valve5HeSupBool.getValue())
                  this.lastRefillTime = currentTime;
            }
         }
         
         this.secondCounter++;
         // The weighted sum and the count are refreshed only on every 60th enabled call, not on
         // every call.
         if (this.secondCounter % 60 == 0)
         {
            long rampDays = 2;
            // Each stored rise is weighted by a triangle whose weight grows linearly from 0 to 1
            // over the two days after the refill and falls back to 0 over the next two. Its
            // weights summed over time therefore equal two days, so dividing by rampDays gives bar
            // per day.
            long millisRamp = rampDays * 24L*3600L*1000L;
            long millisRampUpDown = 2*millisRamp;
            long lastRamp = currentTime-millisRamp;
            long lastRampUpDown = currentTime-millisRampUpDown;
            long lastDay = currentTime-24L*3600L*1000L;
            int lastDayRefills = 0;
            float deltaSum = 0;
            Iterator<Map.Entry<Long, Float>> it = this.lastDaysRefills.entrySet().iterator();
            while (it.hasNext())
            {
               Map.Entry<Long, Float> entry = it.next();
               long time = entry.getKey().longValue();
               // For a 0.5 bar refill, one day old gives 0.5*0.5 = 0.25; exactly two days old
               // falls to the next branch with weight 1, giving 0.5; three days old gives 0.25;
               // four days or older is removed from the map.
               if (time > lastRamp)
                  deltaSum += (double) entry.getValue().floatValue() * (currentTime-time)/millisRamp;
               else if (time > lastRampUpDown)
                  deltaSum += (double) entry.getValue().floatValue() * (time-(currentTime-millisRampUpDown))/millisRamp;
               else
                  it.remove();
               
               // The 24 h count is taken independently of the weighting, and an entry exactly 24 h
               // old is not counted.
               if (time > lastDay) lastDayRefills++;
            }
            // If more than 1000 entries remain after pruning, the whole map is emptied.
            if (this.lastDaysRefills.size() > 1000) this.lastDaysRefills.clear();
            
            // A single 0.5 bar refill one day old gives 0.25 / 2 = 0.125 bar per day.
            this.heSupFillLastDay.setValueBestEffort(deltaSum/rampDays);
            this.heFillCountLastDay.setValueBestEffort(lastDayRefills);
         }
      }
   }
   
   /** Enable the monitoring */
   public void enableCounter()
   {
      this.enabled = true;
   }
   
   /** Disable the monitoring */
   public void disableCounter()
   {
      // Disabling resets the detection state, the stored refills and the loop counter, so
      // re-enabling starts from an empty history; the published refill amount is set back to 0.
      this.enabled = false;
      this.secondCounter = 0;
      this.lastRefillTime = 0;
      this.lastDaysRefills.clear();
      this.heSupFillLastDay.setValue(0.0f);
   }
   
   /**
    * This method is only for manual testing.
    * @param args
    */
   public static void main(String[] args)
   {
      // Runs an offline check of the weighting: it builds a timeline of 0.5 bar refills spaced 4
      // to 13 hours apart, then prints the weighted sum for every half hour of simulated time.
      long t = 0;
      Map<Long, Float> lastDaysRefills = new TreeMap<Long, Float>();
      lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 4*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 6*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 12*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 6*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 13*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 6*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 7*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 13*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 7*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 8*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 13*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 7*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 8*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 13*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 7*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 8*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      t += 13*3600*1000; lastDaysRefills.put(Long.valueOf(t), 0.5f);
      
      System.out.println("Current time: ");
      for (long currentTime = 0; currentTime <= t; currentTime += 1800000)
      {
         // Despite the names, each ramp half here is 24 h long, so the triangle spans two days
         // rather than the four used in loop, and the printed sum is not divided by days.
         long millis2Days = 24L*3600L*1000L;
         long millis4Days = 2*millis2Days;
         long last2Days = currentTime-millis2Days;
         long last4Days = currentTime-millis4Days;
         float deltaSum = 0;
         Iterator<Map.Entry<Long, Float>> it = lastDaysRefills.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry<Long, Float> entry = it.next();
            long time = entry.getKey().longValue();
            // Refills later than the simulated time are skipped, so each step sees only the
            // history up to that moment; unlike loop, nothing is removed from the map.
            if (entry.getValue().floatValue() > 0.0f && time <= currentTime)
            {
               if (time > last2Days)
                  deltaSum += (double) entry.getValue().floatValue() * (currentTime-time)/millis2Days;
               else if (time > last4Days)
                  deltaSum += (double) entry.getValue().floatValue() * (time-(currentTime-millis4Days))/millis2Days;
            }
         }
         System.out.println(deltaSum);
      }
   }
}
