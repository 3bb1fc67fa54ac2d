/*
 * Keeps DataPoint objects in a Vector ordered by ascending timestamp and works on them with two
 * range-narrowing searches. addAndTrim appends a point after dropping from the front every point
 * more than windowSeconds older than it, so it expects points to arrive in time order.
 * getLatestPointNearTimestamp and addPointInTimeOrder both shrink a [minIndex, maxIndex] range by
 * testing its ends, their neighbours and a middle element, and both rely on the vector already
 * being sorted. For equal timestamps, addPointInTimeOrder keeps a state point ahead of a non-state
 * point and replaces a point of the same kind.
 */
import java.util.Vector;

public class TimeLimitedRingBuffer extends Vector {

	/**
	 * Trim window in seconds; timestamps are compared in milliseconds, hence the factor 1000 in
	 * addAndTrim. Setting it to noIndex (-1) turns trimming off.
	 */
	public long windowSeconds = 100L;

	public static int noIndex = -1;

	public boolean addAndTrim( DataPoint inPoint)
		{
		// An empty buffer has nothing to trim; the new point is simply appended.
		if(this.size() > 0) 
			{
			if( this.windowSeconds != noIndex )
				{
				DataPoint earliestPoint = 
					(DataPoint)this.elementAt(0);
				// Example: window 100 s and a new point at 250000 ms. A front point at 100000
				// (150000 ms older) is removed, and one at 160000 (90000 ms older) stops the loop.
				if (( inPoint.getTimestamp() - earliestPoint.getTimestamp() ) 
					> (windowSeconds * 1000L))
					{
					while (( inPoint.getTimestamp() - earliestPoint.getTimestamp() ) 
						> (windowSeconds * 1000L))
						{
						this.removeElementAt(0);
						// Stops once every point is gone, so elementAt(0) is never called on an
						// empty vector.
						if (this.size() == 0)
							{
							break;
							}
						earliestPoint = (DataPoint)this.elementAt(0);
						}
					}
				}
			}
		// Appended at the end whatever its timestamp, so callers must add points in ascending time
		// for the searches to work; the method returns true.
		super.addElement(inPoint);
		return true;	
		}
    
    public DataPoint getLatestPointNearTimestamp( long thisWhenTime ){
		// Returns null for an empty buffer or a negative time. Otherwise it returns the exact
		// match or the last point before the time. A time past the end gives the last point, and a
		// time before the start gives the first point, which is later than the time asked for.
		DataPoint result = null;
		boolean found = false;
		try{
			if ((this.size() > 0)&&(thisWhenTime >= 0)){
				int minIndex = 0;
				int maxIndex = this.size()-1;
				// The middle leans right: for indexes 0..4 it is 0 + 5/2 = 2. Math.min keeps it
				// inside the vector.
				int middleIndex = Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2);
				while ((maxIndex >= minIndex)&&(found == false)&&(maxIndex <= size()-1)){
					DataPoint maxPoint = (DataPoint)this.elementAt(maxIndex);
					DataPoint minPoint = (DataPoint)this.elementAt(minIndex);
					DataPoint middlePoint = (DataPoint)this.elementAt(middleIndex);
					// An exact match at either end or at the middle ends the search at once.
					if (maxPoint.getTimestamp() == thisWhenTime){
						result = maxPoint;
						return result;
						}
					if (middlePoint.getTimestamp() == thisWhenTime){
						result = middlePoint;
						return result;
						}
					if (minPoint.getTimestamp() == thisWhenTime){
						result = minPoint;
						return result;
						}
					// The time is beyond this range's last point, so that point is the latest
					// before it.
					if (maxPoint.getTimestamp() < thisWhenTime){
						result = maxPoint;
						return result;
						}
					if (minPoint.getTimestamp() > thisWhenTime){
						result = minPoint;
						return result;
						}
					// If min+1 is later than the time, the time lies between min and min+1, so min
					// is returned.
					if ((minIndex + 1) <= (this.size()-1)){
						DataPoint minPlusPoint = (DataPoint)this.elementAt(minIndex + 1);
						if (minPlusPoint.getTimestamp() == thisWhenTime){
							result = minPlusPoint;
							return result;
							}
						if (minPlusPoint.getTimestamp() > thisWhenTime){
							result = minPoint;
							return result;
							}
						}
					// max was found later than the time above; if max-1 is earlier, max-1 is the
					// answer.
					if ((maxIndex - 1) >= 0){
						DataPoint maxMinusPoint = (DataPoint)this.elementAt(maxIndex - 1);
						if (maxMinusPoint.getTimestamp() == thisWhenTime){
							result = maxMinusPoint;
							return result;
							}
						if (maxMinusPoint.getTimestamp() < thisWhenTime){
							result = maxMinusPoint;
							return result;
							}
						}	
					// Middle is later than the time, and the neighbour tests ruled out min and
					// max, so the answer lies in min+1..middle-1.
					if (middlePoint.getTimestamp() > thisWhenTime){
						minIndex = minIndex + 1;
						maxIndex = middleIndex - 1;
						middleIndex = Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2);
						continue;
						}
					if (middlePoint.getTimestamp() >= thisWhenTime){
						System.err.println("! Error in MONPointsBufferTimeLimitedRingBuffer.getLatestPointNearTimestamp() " +
						"wasn't able to find a test range for next iteration for nearTimestamp to test "+thisWhenTime );
						return result;
						}
					// Middle is earlier: the answer is middle or after, and max was ruled out.
					// Trace for 35 on 10,20,30,40,50: middle 30 gives range 2..3 with middle 3
					// (40); on the next pass min+1 is 40 > 35, so point 30 is returned.
					minIndex = middleIndex;
					maxIndex = maxIndex - 1;
					middleIndex = Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2);
					}
				// Reached only if the range empties without an answer; null is returned.
				System.err.println("! Error in MONPointsBufferTimeLimitedRingBuffer.getLatestPointNearTimestamp() " +
				"wasn't able to find a test range for next iteration for nearTimestamp to test "+thisWhenTime );
				return result;
			}
		}
		catch (Exception e){
			// Any exception is printed and null is returned.
			System.out.println(
				"! Exception in MONPointsBufferTimeLimitedRingBuffer.getLatestPointNearTimestamp() "  
				+ e.toString() );
			}
		return result;		
		}
    
    public boolean addPointInTimeOrder( DataPoint TimedPoint){
		boolean result = false;
		try {
			// Points with a timestamp of zero or below are rejected and not stored.
			if (TimedPoint.getTimestamp() <= 0){
				System.out.println("addMOFTPointInTimeStampGrowingOrder timestamp in ms <=0 "+ 
					"so skiped for point  = "+ TimedPoint.toString() );
				return false;
				}
			if (this.size() == 0){
				super.addElement(TimedPoint);
				return true;
				}
			if (this.size() > 0){
				
				int minIndex = 0;
				int maxIndex = this.size()-1;
				int middleIndex = (Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2));
				while ((maxIndex >= minIndex)&&(maxIndex <= size()-1)){
					DataPoint maxPoint = (DataPoint)this.elementAt(maxIndex);
					DataPoint minPoint = (DataPoint)this.elementAt(minIndex);
					DataPoint middlePoint = (DataPoint)this.elementAt(middleIndex);
					// maxPlusPoint holds the element just before maxIndex, minMinusPoint the one
					// before minIndex and middleMinusPoint the one before middleIndex; at index 0
					// each falls back to the point itself.
					DataPoint maxPlusPoint = maxPoint;
					if(maxIndex>0){
						maxPlusPoint = (DataPoint)this.elementAt(maxIndex-1);
                        }
                        DataPoint minMinusPoint = minPoint;
                        if(minIndex>0){
                        minMinusPoint = (DataPoint)this.elementAt(minIndex-1);
                        }
                        DataPoint middleMinusPoint = middlePoint;
                        if(middleIndex>0)
                                {
                                middleMinusPoint = (DataPoint)this.elementAt(middleIndex-1);
                                }

                        // Equal timestamps: a point of the same kind (both state or both
                        // non-state) replaces the existing one in place. A state point goes in
                        // front of a non-state point, or replaces a state point just before it
                        // with the same time. A non-state point goes right after a state point, so
                        // the state point comes first at one timestamp.
                        if (maxPoint.getTimestamp()==TimedPoint.getTimestamp()) 
                                {
                        if((TimedPoint.isStatePoint() == false)&&(maxPoint.isStatePoint() == false)){
                                       super.removeElementAt(maxIndex); 
                                       super.insertElementAt(TimedPoint, maxIndex);
                                       }
                        else if((TimedPoint.isStatePoint() == true)&&(maxPoint.isStatePoint() == true)){
                                       super.removeElementAt(maxIndex); 
                                       super.insertElementAt(TimedPoint, maxIndex);
                                       }
                        else if ((TimedPoint.isStatePoint() == true)&&(maxPoint.isStatePoint() == false)){
                            if((maxIndex>0)&&(maxPlusPoint.getTimestamp() == TimedPoint.getTimestamp())){
                                                        super.removeElementAt(maxIndex-1); 
                                                        super.insertElementAt(TimedPoint, maxIndex-1);
                                                }
                                        else 
                                                        {
                                                        super.insertElementAt(TimedPoint, maxIndex);
                                                        }
                                                }
                        else if ((TimedPoint.isStatePoint() == false)&&(maxPoint.isStatePoint() == true)){
                                                super.insertElementAt(TimedPoint, maxIndex+1);
                                                }
                                        return true;}
					// The same equal-timestamp rules, applied to the middle element.
					if (middlePoint.getTimestamp()==TimedPoint.getTimestamp()){  
						if((TimedPoint.isStatePoint() == false)&&(middlePoint.isStatePoint() == false)){
							super.removeElementAt(middleIndex); 
							super.insertElementAt(TimedPoint, middleIndex);
							}
						else if((TimedPoint.isStatePoint() == true)&&(middlePoint.isStatePoint() == true)){
							super.removeElementAt(middleIndex); 
							super.insertElementAt(TimedPoint, middleIndex);
							}
						else if ((TimedPoint.isStatePoint() == true)&&(middlePoint.isStatePoint() == false)){
							if(middleMinusPoint.getTimestamp() == TimedPoint.getTimestamp()){
								if((middleIndex>0)){
		                            super.removeElementAt(middleIndex-1); 
									super.insertElementAt(TimedPoint, middleIndex-1);
									}
								}
							else 
								{
								super.insertElementAt(TimedPoint, middleIndex);
								}
							}
						else if ((TimedPoint.isStatePoint() == false)&&(middlePoint.isStatePoint() == true)){
							super.insertElementAt(TimedPoint, middleIndex+1);
							}
						return true;}
					// The same equal-timestamp rules, applied to the min element.
					if (minPoint.getTimestamp()==TimedPoint.getTimestamp()){  
							if((TimedPoint.isStatePoint() == false)&&(minPoint.isStatePoint() == false)){
								super.removeElementAt(minIndex); 
								super.insertElementAt(TimedPoint, minIndex);
								}
							else if((TimedPoint.isStatePoint() == true)&&(minPoint.isStatePoint() == true)){
								super.removeElementAt(minIndex); 
								super.insertElementAt(TimedPoint, minIndex);
								}
							else if ((TimedPoint.isStatePoint() == true)&&(minPoint.isStatePoint() == false)){
								if((minIndex>0)&&(minMinusPoint.getTimestamp() == TimedPoint.getTimestamp())){
									super.removeElementAt(minIndex-1); 
									super.insertElementAt(TimedPoint, minIndex-1);
									}
								else 
									{
									super.insertElementAt(TimedPoint, minIndex);
									}
								}
							else if ((TimedPoint.isStatePoint() == false)&&(minPoint.isStatePoint() == true)){
								super.insertElementAt(TimedPoint, minIndex+1);
								}
							return true;}
					// The new point is later than the range's end: it goes right after max,
					// appended when max is the last element.
					if (maxPoint.getTimestamp()<TimedPoint.getTimestamp()){
						if (maxIndex >= (this.size()-1)) {
							super.addElement(TimedPoint);
							return true;
							}
						super.insertElementAt(TimedPoint, maxIndex + 1 );
						return true;} 
					// The new point is earlier than the range's start: it goes before min.
					if (minPoint.getTimestamp()>TimedPoint.getTimestamp()){
						super.insertElementAt(TimedPoint, minIndex);
						return true;}
					// Neighbour of min: for an equal timestamp, a state point is inserted before
					// min+1 and a non-state point after it.
					if ((minIndex + 1) <= (this.size()-1)) {
						DataPoint minPlusPoint = (DataPoint)this.elementAt(minIndex + 1);
						if (minPlusPoint.getTimestamp()==TimedPoint.getTimestamp()){
	                        if((TimedPoint.isStatePoint() == false)&&(minPlusPoint.isStatePoint() == false)){
	                                super.removeElementAt(minIndex+1);
	                                super.insertElementAt(TimedPoint, minIndex+1);
	                                }
	                        else if((TimedPoint.isStatePoint() == true)&&(minPlusPoint.isStatePoint() == true)){
	                                super.removeElementAt(minIndex+1);
	                                super.insertElementAt(TimedPoint, minIndex+1);
	                                }
	                        else if ((TimedPoint.isStatePoint() == true)&&(minPlusPoint.isStatePoint() == false)){
							    super.insertElementAt(TimedPoint, minIndex+1);
								}
	                        else if ((TimedPoint.isStatePoint() == false)&&(minPlusPoint.isStatePoint() == true)){
	                                super.insertElementAt(TimedPoint, minIndex+2);
							        }

							return true;}
						// The new point falls between min and min+1, so it is inserted at min+1.
						if (minPlusPoint.getTimestamp()>TimedPoint.getTimestamp()){
							super.insertElementAt(TimedPoint, minIndex+1);
							return true;}
						}
					if ((maxIndex - 1) >= 0) {
						DataPoint maxMinusPoint = (DataPoint)this.elementAt(maxIndex - 1);
						if (maxMinusPoint.getTimestamp()==TimedPoint.getTimestamp()){
	                        if((TimedPoint.isStatePoint() == false)&&(maxMinusPoint.isStatePoint() == false)){
	                                super.removeElementAt(maxIndex-1);
	                                super.insertElementAt(TimedPoint, maxIndex-1);
	                                }
	                        else if((TimedPoint.isStatePoint() == true)&&(maxMinusPoint.isStatePoint() == true)){
	                                super.removeElementAt(maxIndex-1);
	                                super.insertElementAt(TimedPoint, maxIndex-1);
	                                }
	                        else if ((TimedPoint.isStatePoint() == true)&&(maxMinusPoint.isStatePoint() == false)){
							    super.insertElementAt(TimedPoint, maxIndex-1);
								}
	                        else if ((TimedPoint.isStatePoint() == false)&&(maxMinusPoint.isStatePoint() == true)){
	                                super.insertElementAt(TimedPoint, maxIndex);
							        }
							return true;}
						// The new point falls between max-1 and max, so it is inserted at maxIndex
						// and max moves right.
						if (maxMinusPoint.getTimestamp()<TimedPoint.getTimestamp()){
							super.insertElementAt(TimedPoint, maxIndex);
							return true;}
						}
					// The slot lies in min+1..middle-1, as in the lookup above.
					if (middlePoint.getTimestamp()>TimedPoint.getTimestamp()){
						minIndex = minIndex + 1;
						maxIndex = middleIndex - 1;
						middleIndex = Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2);
						continue;}
					if (middlePoint.getTimestamp()>=TimedPoint.getTimestamp()){
						System.err.println("! Error in MONPointsBufferTimeLimitedRingBuffer.addMonPointInTimeStampGrowingOrder() " +
						"wasn't able to find a test range to order the point in vector for point: "+ TimedPoint.toString());
						return false;}
					// Middle is earlier and not equal, so the range starts at middle+1. Trace
					// inserting 35 into 10,20,30,40,50: middle 30 gives range 3..3, then min 40 is
					// later than 35 and the point is inserted at index 3.
					minIndex = middleIndex + 1;
					maxIndex = maxIndex - 1;
					middleIndex = Math.min(size()-1, minIndex + (maxIndex - minIndex + 1)/2);
					 }
				// Reached only if the range empties; the point is not stored and false is
				// returned.
				System.err.println("! Error in MONPointsBufferTimeLimitedRingBuffer.addMonPointInTimeStampGrowingOrder() " +
				"wasn't able to order the point in vector for point: "+ TimedPoint.toString());
				return false;
			}
		}
		catch (Exception ex){
			// Any exception prints its message and returns false.
			System.err.println("! Exception in MONPointsBufferTimeLimitedRingBuffer.addMonPointInTimeStampGrowingOrder(), "
			+ ex.getMessage());
			return false;
		}
		return result;
    }      

}
