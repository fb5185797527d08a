/*
 * Gives muscle thresholds for a sex and age band, each paired with a gauge arc angle so a gauge
 * can place its low, normal and high boundaries. The static factory picks the band and builds a
 * new table on each call, and the constructor turns the six numbers into two-element arrays.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

public class MuscleRatingTable extends WaterRatingTable {

  public float low[], normal[], highMin[], highMax[], age[];

  /**
   * Each array is {value, angle}: index 0 holds the threshold or age, and index 1 the arc angle
   * for that threshold, running from ArcStartAngle for low through CommonAngle225 and
   * CommonAngle315 to ArcEndAngle for highMax; age has no angle.
   */
  public MuscleRatingTable(float ageFrom, float ageTo, float lowMax,
      float normalMax, float highMin, float highMax) {
    this.age = new float[] { ageFrom, ageTo };
    this.low = new float[] { lowMax,
        Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() };
    this.normal = new float[] { normalMax,
        Enumeration.CustomGaugeArcAngle.CommonAngle225.getValue() };
    this.highMin = new float[] { highMin,
        Enumeration.CustomGaugeArcAngle.CommonAngle315.getValue() };
    this.highMax = new float[] { highMax,
        Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() };
  }

  public static MuscleRatingTable getMuscleRatingTable(boolean isMale,
      float age) {
    // Bands are tested in ascending order, so each branch needs only its upper bound, and
    // fractional ages fall into the lower band; for example a male aged 29.9 gets (20, 29, 33, 42,
    // 54.1, 66).
    if (isMale) {
      if (age < 10 || age > 100)
        return null;
      else if (age < 15)
        return new MuscleRatingTable(10, 14, 35f, 44f, 57.1f, 70f);
      else if (age < 20)
        return new MuscleRatingTable(15, 19, 34f, 43f, 56.1f, 69f);
      else if (age < 30)
        return new MuscleRatingTable(20, 29, 33f, 42f, 54.1f, 66f);
      else if (age < 40)
        return new MuscleRatingTable(30, 39, 32f, 41f, 52.1f, 63f);
      else if (age < 50)
        return new MuscleRatingTable(40, 49, 31f, 40f, 50.1f, 59f);
      else if (age < 60)
        return new MuscleRatingTable(50, 59, 30f, 39f, 48.1f, 56f);
      else if (age < 70)
        return new MuscleRatingTable(60, 69, 29f, 38f, 47.1f, 55f);
      else if (age < 100)
        return new MuscleRatingTable(70, 100, 28f, 37f, 46.1f, 54f);
    }
    else {
      if (age < 10 || age > 100)
        return null;
      else if (age < 15)
        return new MuscleRatingTable(10, 14, 28f, 36f, 43.1f, 52f);
      else if (age < 20)
        return new MuscleRatingTable(15, 19, 27f, 35f, 41.1f, 47f);
      else if (age < 30)
        return new MuscleRatingTable(20, 29, 26f, 34f, 39.1f, 43f);
      else if (age < 40)
        return new MuscleRatingTable(30, 39, 25f, 32f, 38.1f, 40f);
      else if (age < 50)
        return new MuscleRatingTable(40, 49, 23f, 30f, 36.1f, 38f);
      else if (age < 60)
        return new MuscleRatingTable(50, 59, 22f, 29f, 34.1f, 36f);
      else if (age < 70)
        return new MuscleRatingTable(60, 69, 21f, 28f, 33.1f, 35f);
      else if (age < 100)
        return new MuscleRatingTable(70, 100, 20f, 27f, 32.1f, 34f);
    }

    // Reached when the age passes the range check but matches no band, which the checks leave for
    // exactly 100.
    return null;
  }
}
