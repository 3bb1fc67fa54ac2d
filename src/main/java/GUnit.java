/*
 * Holds one axis unit parsed from a tab- or semicolon-separated text block and turns a tick index
 * into the label text for that tick. load fills the axis flag, symbol, start, step and optional
 * limit. parseAndCheckInt and parseIntegerNoExponent hand their numbers back through the shared
 * fields parsedValue and intValue, so callers read those right after each call. getUnitAt takes
 * one of three paths: geometric interpolation between minText and maxText when logBase is nonzero,
 * linear start + step*index formatted to match those texts when both are set, or plain start +
 * step*index otherwise. The formatter it builds is cached in format and is rebuilt only after
 * setMinText or setMaxText clears it.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;

//*********************************************************************\
/**
 * GUnit provides to a BasePoint the Unit Info (including log or log and limit scaled preference) and so the access method to the data point coordiante related label
 */
//*********************************************************************/

public class GUnit
extends BasePoint
{
	/**
	 * Set by load from the first token: "y" makes it true and "x" makes it false; any other token
	 * leaves it unchanged.
	 */
	public boolean yAxis = false;
	public String symbol;
	/**
	 * Linear label sequence as floats: label i is start + step*i.
	 */
	public float start;
	public float step;
	/**
	 * Truncated integer copies of start and step, used when both are whole and no min/max text is
	 * set.
	 */
	public int startInt;
	public int stepInt;
	/**
	 * Cleared when start or step is missing or unparsable; nothing in this class sets it back to
	 * true.
	 */
	public boolean parseOk = true;
	/**
	 * Set by load when both start and step are whole; getUnitAt overwrites it from minText and
	 * maxText when both are non-blank.
	 */
	public boolean isInteger = true;
	/**
	 * Scratch outputs of parseAndCheckInt and parseIntegerNoExponent, overwritten by every call.
	 */
	public int intValue;
	public float parsedValue;
	/**
	 * Cached label formatter built lazily by getUnitAt and shared by its log and linear paths;
	 * null means it is rebuilt on the next call.
	 */
	private java.text.NumberFormat format = null;
	private String minText = "";
	private String maxText = "";
	/**
	 * Minimum integer digits for the fixed-point formatter, taken from the longer unsigned min/max
	 * text.
	 */
	private int integerDigits = 0;
	/**
	 * When hasLimit is set, any computed label value at or above limit is replaced by limitValue.
	 */
	public float limit;
	public boolean hasLimit = false;
	public float limitValue = 0;
	/**
	 * Only whether this is nonzero is read here; nonzero selects the logarithmic labels in
	 * getUnitAt.
	 */
	public double logBase = 0;
	
//---------------------------------------------------------------------
	public GUnit()
	{
		this (1007, -1, "aUnit","");
	}
//---------------------------------------------------------------------
	public GUnit(	int typeCode,
			int order,
			String name,
			String  title)
	{
		super (typeCode,order,name,title);
	}
//---------------------------------------------------------------------
	public int load(String aBlock)
	{
		// Returns the length of aBlock on success, or -1 when the axis or symbol token is missing.
		// Example: "y;mV;0;0.5;10;9.5" gives yAxis true, symbol mV, start 0, step 0.5, isInteger
		// false (0.5 is not whole), limit 10 and limitValue 9.5.
		int returnIndex = -1;
		try
		{
			// Reset first so the previous block's result does not carry over.
			isInteger = true;
			StringTokenizer tokenizer = 
				new StringTokenizer(aBlock,"\t;");
			String yStr = tokenizer.nextToken();
			if (yStr.equals("x"))
			{
				yAxis = false;
			}
			else if (yStr.equals("y"))
			{
				yAxis = true;
			}
			symbol = tokenizer.nextToken();
			// Nested try: a missing or bad start or step only clears parseOk, and the optional
			// limit is still read.
			try
			{
				String startStr = tokenizer.nextToken();
				boolean startIsInt = this.parseAndCheckInt(startStr);
				// Each value is copied out of parsedValue and intValue before the next parse call
				// overwrites them.
				startInt = intValue;
				start = parsedValue;
				String stepStr = tokenizer.nextToken();
				boolean stepIsInt = this.parseAndCheckInt(stepStr);
				stepInt = intValue;
				step = parsedValue;
				isInteger = (startIsInt & stepIsInt);
			}
			catch(Exception  e)
			{
				parseOk = false;
			}
			try
			{
				// Limit and limit value are optional and parse failures are ignored; if only
				// limitValue fails, hasLimit stays true and limitValue keeps its old value.
				if (tokenizer.hasMoreTokens())
				{
					String limitStr = tokenizer.nextToken();
					limit = Float.valueOf(limitStr);
					hasLimit = true;
					if (tokenizer.hasMoreTokens())
					{
						String limValStr = tokenizer.nextToken();
						limitValue = Float.valueOf(limValStr);
					}
				}
			}
			catch(Exception  e)
			{
			}
			returnIndex = aBlock.length();
		}
		catch(Exception  e)
		{
			System.err.println("! GUnit.load() failed, "+ e.getMessage());
		}
		return returnIndex;
	}
//---------------------------------------------------------------------
	public boolean parseAndCheckInt(String checkStr)
	{
		// Throws NumberFormatException for text Float cannot parse. Whole-valued floats count as
		// integers even with a point or exponent: "2.0" and "1e3" give true, "2.5" gives false.
		this.parsedValue = Float.valueOf(checkStr);
		this.intValue = (int)parsedValue;
		float intFloat = (float)intValue;
		return this.parsedValue == intFloat ;
	}
//---------------------------------------------------------------------
	public boolean parseIntegerNoExponent(String checkStr)
	{
		// Stricter than parseAndCheckInt: the text must also contain no 'e' or 'E' and no '.', so
		// "100" gives true but "100.0" and "1e2" give false.
		this.parsedValue = Float.valueOf(checkStr);
		this.intValue = (int)parsedValue;
		float intFloat = (float)intValue;
		boolean result = 		(this.parsedValue == intFloat) 
								& (checkStr.toLowerCase().indexOf("e") < 0) 
								&  (checkStr.trim().indexOf(".") < 0);
		return result;
		
	}
//---------------------------------------------------------------------
	public void setMinText(String aText){
		this.minText = aText;
		// Clearing format makes getUnitAt rebuild it from the new text on its next call.
		this.format = null;
	}
//---------------------------------------------------------------------
	public void setMaxText(String aText){
		this.maxText = aText;
		this.format = null;
	}
//---------------------------------------------------------------------

	public String getUnitAt(int index){
		String result = "";
		
		// Log path: both texts must be non-blank. Indexes 0 and 10 return the texts verbatim and
		// other indexes are interpolated, so labels run over indexes 0..10. Any exception prints a
		// message and returns whatever result held so far.
		if (this.logBase != 0){
			try{
				if (this.minText.trim().length() > 0 & this.maxText.trim().length() > 0){
					if (index == 0){result = this.minText;}
					else if (index == 10){result = this.maxText;}
					else {
						double dMinText = Double.valueOf(this.minText.trim());
						double dMaxText = Double.valueOf(this.maxText.trim());
						
						// Needs a positive minimum and a maximum above it; otherwise result stays
						// "".
						if ((dMinText > 0) & (dMaxText > dMinText)){
							// index 0..10 interpolates logarithmically between minText and maxText
							double dResultExpo = Math.exp((0.1*index)*Math.log(dMaxText) +  (10 - index)*0.1*Math.log(dMinText));
							// The weighted sum of logs gives min^(1-index/10) * max^(index/10);
							// min 0.01, max 100, index 5 gives exp(0) = 1.
							String sResultExpo = Double.toString(dResultExpo);
							// Fallback: if building or applying the formatter throws, this
							// unformatted string is returned.
							result = sResultExpo;
							// An exponent in either text switches to a scientific pattern.
							if ((this.minText.toLowerCase().indexOf("e")>= 0)|(this.maxText.toLowerCase().indexOf("e")>= 0)){
								if(this.format == null){
									String formatStringTemp = "0";
									String minTextLocal = this.minText.trim();
									String maxTextLocal  = this.maxText.trim();
									// The sign is stripped so it is not counted as a digit.
									if (minTextLocal.trim().startsWith("-")){minTextLocal = minTextLocal.substring(1);}
									if (maxTextLocal.trim().startsWith("-")){maxTextLocal = maxTextLocal.substring(1);}
									int fractDigit = 0;
									if ((minTextLocal.indexOf(".") >= 0)&(minTextLocal.toLowerCase().indexOf("e")>= 0)){
										// Fraction digits are the characters between '.' and 'e',
										// taking the larger count of the two texts; "1.50e-3"
										// gives 2 and the pattern "0.##E0".
										fractDigit = (minTextLocal.toLowerCase().indexOf("e") - minTextLocal.indexOf(".")) - 1;
									}
									if ((maxTextLocal.indexOf(".") >= 0)&(maxTextLocal.toLowerCase().indexOf("e")>= 0)){
										fractDigit = Math.max(fractDigit,(maxTextLocal.toLowerCase().indexOf("e") - maxTextLocal.indexOf(".")) - 1);
									}
									if (fractDigit > 0){formatStringTemp = formatStringTemp+".";}
									for (int i = fractDigit;i > 0;i--)
									{
										formatStringTemp = formatStringTemp+"#";
									}
									formatStringTemp = formatStringTemp+"E0";
									this.format = new java.text.DecimalFormat(formatStringTemp);
									this.format.setMinimumFractionDigits(fractDigit);
									this.format.setMaximumFractionDigits(fractDigit);
									this.format.setGroupingUsed(false);
								}
							}
							else {

								if(this.format == null){this.format = java.text.NumberFormat.getInstance();
									String minTextLocal = this.minText.trim();
									String maxTextLocal  = this.maxText.trim();
									if (minTextLocal.trim().startsWith("-")){minTextLocal = minTextLocal.substring(1);}
									if (maxTextLocal.trim().startsWith("-")){maxTextLocal = maxTextLocal.substring(1);}
									int fractDigit = 0;
									if (minTextLocal.indexOf(".") >= 0){
										// Digit counts copy the texts: min "0.01" and max "100"
										// give 2 fraction digits and 3 integer digits, so 1 prints
										// as "001.00" with the default locale's separator.
										fractDigit = (minTextLocal.length() - (minTextLocal.indexOf(".") + 1));
										this.integerDigits = minTextLocal.indexOf(".");
									}
									else{
										this.integerDigits = minTextLocal.length();
									}
									if (maxTextLocal.indexOf(".") >= 0){
										fractDigit = Math.max(fractDigit,(maxTextLocal.length() - (maxTextLocal.indexOf(".") + 1)));
										this.integerDigits = Math.max(this.integerDigits,maxTextLocal.indexOf("."));
									}
									else{
										this.integerDigits = Math.max(this.integerDigits,maxTextLocal.length());
									}

									this.format.setMinimumFractionDigits(fractDigit);
									this.format.setMaximumFractionDigits(fractDigit);
									this.format.setMinimumIntegerDigits(this.integerDigits);
									this.format.setGroupingUsed(false);}
							}
							
							// Uses whichever formatter is cached, which an earlier call on either
							// path may have built.
							result = String.valueOf(this.format.format(dResultExpo));
						};
					};
				};
			}
			catch (Exception ex){
				System.out.println("!!ERROR in gunit.getUnitAt() for LOG displaying curves!");
			};
			return result;
		}
		
		// Linear path: isInteger is recomputed from the texts on every call, which overrides what
		// load set.
		if ((this.minText.trim().length() > 0) & (this.maxText.trim().length() > 0)){
			this.isInteger = this.parseIntegerNoExponent(this.minText.trim())&this.parseIntegerNoExponent(this.maxText.trim());
		}

		if ((this.minText.trim().length() > 0) & this.maxText.trim().length() > 0){
			if (isInteger == true){
				if(this.format == null){
					this.format = java.text.NumberFormat.getInstance();
					String minTextLocal = this.minText.trim();
					String maxTextLocal  = this.maxText.trim();
					if (minTextLocal.trim().startsWith("-")){minTextLocal = minTextLocal.substring(1);}
					if (maxTextLocal.trim().startsWith("-")){maxTextLocal = maxTextLocal.substring(1);}
					// Zero-padding width is the longer unsigned text: "0" and "100" give 3, so the
					// value 5 prints as "005".
					this.integerDigits = Math.max(minTextLocal.length(), maxTextLocal.length());

					this.format.setMinimumIntegerDigits(this.integerDigits);
					this.format.setGroupingUsed(false);
				}
			}
			else 
			{
				if ((this.minText.toLowerCase().indexOf("e")>= 0)|(this.maxText.toLowerCase().indexOf("e")>= 0)){
				if(this.format == null){
					String formatStringTemp = "0";
					String minTextLocal = this.minText.trim();
					String maxTextLocal  = this.maxText.trim();
					if (minTextLocal.trim().startsWith("-"))
						{minTextLocal = minTextLocal.substring(1);}
					if (maxTextLocal.trim().startsWith("-"))
						{maxTextLocal = maxTextLocal.substring(1);}
					int fractDigit = 0;
					if ((minTextLocal.indexOf(".") >= 0)&
						(minTextLocal.toLowerCase().indexOf("e")>= 0)){
						fractDigit = (minTextLocal.toLowerCase().indexOf("e")
						- minTextLocal.indexOf(".")) - 1;
						}
					if ((maxTextLocal.indexOf(".") >= 0)&
						(maxTextLocal.toLowerCase().indexOf("e")>= 0)){
						fractDigit = Math.max(fractDigit,(maxTextLocal.toLowerCase().indexOf("e")
						- maxTextLocal.indexOf(".")) - 1);
						}
					if (fractDigit > 0){formatStringTemp = formatStringTemp+".";}
					for (int i = fractDigit;i > 0;i--)
					{
						formatStringTemp = formatStringTemp+"#";
						}
					formatStringTemp = formatStringTemp+"E0";
					this.format = new java.text.DecimalFormat(formatStringTemp);
					this.format.setMinimumFractionDigits(fractDigit);
					this.format.setMaximumFractionDigits(fractDigit);
					this.format.setGroupingUsed(false);
					}
				}
				else {
				if(this.format == null){this.format = java.text.NumberFormat.getInstance();
					String minTextLocal = this.minText.trim();
					String maxTextLocal  = this.maxText.trim();
					if (minTextLocal.trim().startsWith("-")){minTextLocal = minTextLocal.substring(1);}
					if (maxTextLocal.trim().startsWith("-")){maxTextLocal = maxTextLocal.substring(1);}
					int fractDigit = 0;
					if (minTextLocal.indexOf(".") >= 0){
						fractDigit = (minTextLocal.length() - (minTextLocal.indexOf(".") + 1));
						this.integerDigits = minTextLocal.indexOf(".");
					}
					else{
						this.integerDigits = minTextLocal.length();
					}
					if (maxTextLocal.indexOf(".") >= 0){
						fractDigit = Math.max(fractDigit,(maxTextLocal.length() - (maxTextLocal.indexOf(".") + 1)));
						this.integerDigits = Math.max(this.integerDigits,maxTextLocal.indexOf("."));
					}
					else{
						this.integerDigits = Math.max(this.integerDigits,maxTextLocal.length());
					}

					this.format.setMinimumFractionDigits(fractDigit);
					this.format.setMaximumFractionDigits(fractDigit);
					this.format.setMinimumIntegerDigits(this.integerDigits);
					this.format.setGroupingUsed(false);}
				}
			};
			
			// Example: start 0, step 0.5, index 3 gives 1.5; with hasLimit, limit 1 and limitValue
			// 1 it becomes 1.
			double dStartStep = start + step*index;
			if ((this.hasLimit == true) & (dStartStep >= this.limit))
			{dStartStep = this.limitValue;}
			
			// Truncated toward zero so the integer formatter shows no fraction.
			if (this.isInteger){dStartStep = (int)dStartStep;}
			
			String sStartStep = String.valueOf(this.format.format(dStartStep));
			
			return sStartStep;
		}
		// No min/max text and whole start and step: integer arithmetic, e.g. start 0, step 10,
		// index 4 gives 40, which becomes (int)limitValue when limit is 35.
		if (isInteger == true)
		{
			int startIntStep = startInt+index*stepInt;
			if ((this.hasLimit == true) & (startIntStep >= this.limit))
			{startIntStep = (int)this.limitValue;}
			return String.valueOf(startIntStep);
		}
		if(this.format == null){
			// Fraction digits come from step's own text: step 0.25 is "0.25", so length 4 minus
			// '.' at 1 minus 1 gives 2.
			String stepText =  String.valueOf(step);
			int fractionDigits = stepText.length() - stepText.indexOf('.') - 1;
			this.format = java.text.NumberFormat.getInstance();
			this.format.setMinimumFractionDigits(fractionDigits);
			this.format.setMaximumFractionDigits(fractionDigits);
			this.format.setGroupingUsed(false);}
			
		double dStartStep = start + step*index;
		if ((this.hasLimit == true) & (dStartStep >= this.limit))
		{dStartStep = this.limitValue;}
			
		String sStartStep = String.valueOf(this.format.format(dStartStep));

		return sStartStep;
	};
//---------------------------------------------------------------------
	public void paint(	Graphics g,
				double xScale,
				double yScale,
				int left,
				int bottom,
				double minX,
				double minY,
				double maxX,
				double maxY,
				Color defaultColor,
				int x,
                int y,
                int w,
                int h)
	{

	}
//---------------------------------------------------------------------
	public String toString(){

		String toS = this.getClass().getName() +	" "+ symbol +  " Start Point=" + start +" Step="+step;
	
		return toS;
	};
//---------------------------------------------------------------------

};
