/**
 * Reads a block layout through the inherited field reader and turns it into index arithmetic over
 * a run of numbered blocks. loadDbProps reads fields 0 to 5, setting fieldIndex before each
 * readField call. It then derives dbCount, totalElements and dbSize from them. The three lookup
 * methods use only these fields, so their answers depend on a prior successful load.
 * getDbNbrForAbsoluteIndex maps a global element index to a block number counted from
 * firstHdaAddress, and the other two give the offset and the last valid offset inside a block.
 * Errors are printed and become false or -1.
 */
public class HdaTrendDbConfig extends InfoSourceBase
{
    public int formatVersion = 2;  
    public String versionText = "";     
    public int bufferSizeKb = -1;
    public int firstHdaAddress = -1;
    public int lastHdaAddress = -1;
    public int lastHdaSize = -1;
    public int trendsCount = -1;
    public int dbCount = -1;
    public int dbSize = -1;
    public int totalElements = -1;

    public HdaTrendDbConfig(ActionValue actionValue)
    {
        super(actionValue);
        sourceType = 1;
        formatSpec = ",D";                       
        formatCount = 1;
    } 
    
    public boolean loadDbProps()
    {
        readOk = true;
        try {         
            formatSpec = ",D";
            formatCount = 1;            
            String result = "";
            try {
                // read Db Format Version:
                fieldIndex = 0; 
                // The version text is optional: a failure here is only printed and readOk stays
                // true.
                versionText = readField();
            } catch (Exception e) {
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                                    +"readUpdateBaseHDADBProps()during read version" + e.toString());
            }         
            try {
                // read Trends Buffer Size (KB):
                fieldIndex = 1; 
                // Fields 1 to 4 are required: a missing or non-numeric value makes the method
                // return false at once, leaving the later fields at their previous values.
                bufferSizeKb = Integer.parseInt(readField().trim()); 
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                +"readUpdateBaseHDADBProps()during read Trends Buffer Size (KB)" + e.toString());
                return readOk;
            }

            try {
                // read Trends First HDA Adress:
                fieldIndex = 2; 
                firstHdaAddress = Integer.parseInt(readField().trim()); 
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                                   +"readUpdateBaseHDADBProps()during read Trends First HDA Adress"+e.toString());
                return readOk;
            }
            try {
                // read Trends Last HDA Adress:
                fieldIndex = 3; 
                lastHdaAddress = Integer.parseInt(readField().trim()); 
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                +"readUpdateBaseHDADBProps()during read Trends Last HDA Adress" + e.toString());
                return readOk;
            }
            try {
                // read Trends Last HDA Size (Elements):
                fieldIndex = 4; 
                lastHdaSize = Integer.parseInt(readField().trim()); 
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                +"readUpdateBaseHDADBProps()during read Trends Last HDA Size (Elements)" + e.toString());
                return readOk;
            }
            try {
                // read Nbr of Trends:
                fieldIndex = 5; 
                // The trend count is optional like the version; a parse failure keeps the earlier
                // value and does not clear readOk.
                trendsCount = Integer.parseInt(readField().trim()); 
            } catch (Exception e) {
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                +"readUpdateBaseHDADBProps()during read  Nbr of Trends " + e.toString());
            }
            // Block numbers are inclusive and abs ignores their order: first 10 and last 13 give 1
            // + 3 = 4 blocks.
            try {
                // calculates myTrendsNbrDBs:
                dbCount = 1 + Math.max(0,  Math.abs(lastHdaAddress-firstHdaAddress)) ;
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                + "readUpdateBaseHDADBProps() while calculates myTrendsNbrDBs" + e.toString());
                return readOk;
            }
            
            // totalElements is 256 per unit of bufferSizeKb: 8 gives 2048.
            try {
                // calculates myTrendsTotalMemElemt:
                totalElements = bufferSizeKb * 256;
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                + "readUpdateBaseHDADBProps() while calculates myTrendsTotalMemElemt" + e.toString());
                return readOk;
            }
            try {
                // calculates myDBSize(Elemt):
                if (dbCount > 0) {
                    dbSize =  lastHdaSize ;
                }
                // With more than one block, the elements left after the last block are shared
                // evenly by the others, dropping the remainder: 2048 total, lastHdaSize 500 and 4
                // blocks give 1548 / 3 = 516. With a single block, dbSize is lastHdaSize.
                if (dbCount > 1) {
                    dbSize = (totalElements - lastHdaSize) / (dbCount-1) ;
                }
            } catch (Exception e) {
                readOk = false;
                System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                + "readUpdateBaseHDADBProps() while calculates myDBSizeElemt" + e.toString());
                return readOk;
            }
        } catch (Exception e) {
            readOk = false;
            System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
            +"readUpdateBaseHDADBProps()" + e.toString());
        }
        return readOk;
    } 
    
    public int getDbNbrForAbsoluteIndex(int absolutIndex) {  
        int res = -1;
        int index = absolutIndex;
        try {
            // Indices outside 0 to totalElements - 1 return -1, as does any index before a load,
            // since totalElements is then still -1.
            if ((absolutIndex >= 0) && (absolutIndex < totalElements)) {
                res = firstHdaAddress;
                // Starting at firstHdaAddress, each pass removes one block of dbSize elements
                // until the rest fits or the last block is reached, which then takes any overflow:
                // with dbSize 516, index 1100 goes 1100, 584, 68 and returns firstHdaAddress + 2.
                int i = 1;
                // step through the dbs until the remaining index fits into one
                while (( (index-dbSize) >= 0)
                        && (i < dbCount)) {
                    index = index - dbSize;
                    res++;
                    i++;
                }
            }
        } catch (Exception e) {
            res = -1;
            System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                               +"getDBNbrForAbsolutElementIndex()"+e.toString());
        }  
        if (AppRuntime.debug) {
            System.out.println(" InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA.getDBNbr"
                    +"ForAbsolutElementIndex("+absolutIndex+") = "+res);
        }      
        return res;
    }
    
    public int getRelativeMaxIndexInDb(int dbNumber) {  
        int res = -1;
        try {
            res = dbSize-1;
            // Only the block numbered lastHdaAddress is sized by lastHdaSize; every other number,
            // even one outside the range, gets dbSize - 1, e.g. 515 with the figures above.
            if (dbNumber == lastHdaAddress) {
                res = lastHdaSize-1;
            }            
        } catch (Exception e) {           
            res = -1;
            System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                               +"getRelativeMaxIndexInDBNr()"+e.toString());
        }    
        return res;
    }
    
    public int getRelativeIndexForAbsoluteIndex(int absolutIndex, int dbNumber) {  
        int res = -1;
        try {
            if ((absolutIndex >= 0) && (absolutIndex < totalElements)) {
                // Subtracts the full blocks before dbNumber: index 1100 in block firstHdaAddress +
                // 2 gives 1100 - 2 * 516 = 68, matching the walk above. The result is an in-block
                // offset only when dbNumber is the block getDbNbrForAbsoluteIndex returns for the
                // same index.
                res = absolutIndex - ((dbNumber-firstHdaAddress)*dbSize);
            }
        } catch (Exception e) {            
            res = -1;
            System.out.println("! Exception in InfoSourceNDestinationExtendedMOFTDBSAIABaseHDA."
                               +"getRelativeIndexInDBNrForAbsolutElementIndex()"+e.toString());
        }        
        return res;
    }
}
