/*
 * Parses an update package file as soon as it is constructed and keeps the result as a FilePacked.
 * The file must begin with the four ASCII bytes Z41A, followed by a table of MAX_PARTITIONS
 * fixed-size entries. Filled entries take their start offset from the table and their end from the
 * next filled entry's start, with the last one ending at the file's end. A wrong signature clears
 * path and shows an error alert instead of throwing, so callers should check getPath.
 */
package com.selletra.ZRCUpdate.Backend.Update;

import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Frontend.Alert;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

public class ReadPacker{
    File  file;
    String  path= "";
    FilePacked packed;

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Byte length of the whole table: MAX_PARTITIONS entries, each the sum of its name, version,
     * offset and format fields.
     */
    private final int SIZE_PARTITION_TABLE = Constant.MAX_PARTITIONS * (Constant.SIZE_PARTITION_NAME+Constant.SIZE_PARTITION_VERSION+Constant.SIZE_OFFSET+Constant.SIZE_PARTITION_FORMAT);
    /**
     * 
     * @param path ruta del fichero de actualizacion
     * @throws FileNotFoundException
     * @throws IOException
     */
    public ReadPacker(String path) throws FileNotFoundException, IOException {
        this.path = path;
        file=new File(path);
        readFilePacked();
    }
   
    public String[] getPartitions(){
        return null;
    }
    public FilePacked getPacked(){
        return packed;
    }
    
    public void setPacked(FilePacked packed) {
        this.packed = packed;
    }
    
    //FICHERO DE ACTUALIZACIÓN: ZP
    
    private void readFilePacked() throws FileNotFoundException, IOException {
        // A FilePacked is created even when the checks below fail, so getPacked is never null
        // after construction.
        packed = new FilePacked();
        this.packed.setPath(path);
        //READ SIGNATURE Z41A
        //READ PARTITIONS INFO
        int sizeFile = (int)file.length();
        byte[] aux = new byte[4];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        // Files of four bytes or fewer are skipped entirely: packed gets no signature and no
        // partitions, and no alert is shown.
        if(file.length() > aux.length){
            bis.read(aux);
            packed.setSignature(aux);
            if(new String(aux).equals("Z41A")){
                //BYTES 25+32+4+1
                aux = new byte[SIZE_PARTITION_TABLE];
                PartitionPacked[] parts = new PartitionPacked[Constant.MAX_PARTITIONS];
                bis.read(aux, 0, aux.length);
                int count = 0;
                
                for (int i = 0; i < parts.length; i++) {
                    PartitionPacked pp = new PartitionPacked();
                    parts[i] = pp;
                    
                    byte[] auxx = new byte[Constant.SIZE_PARTITION_NAME];
                    System.arraycopy(aux, count, auxx, 0, auxx.length);
                    
                    // An entry whose first name byte is zero counts as empty, and count still
                    // skips its full width so the next entry stays aligned.
                    if(auxx[0] != 0x00){ //la particion tiene datos
                        pp.setHasData(true);
                        count += auxx.length;
                        //add Name to partition
                        pp.setName(auxx);
                        //Version read
                        auxx = new byte[Constant.SIZE_PARTITION_VERSION];
                        System.arraycopy(aux, count, auxx, 0, auxx.length);
                        count += auxx.length;
                        //add version to partition
                        pp.setVersion(auxx);
                        //Start offset read
                        auxx = new byte[Constant.SIZE_OFFSET];
                        System.arraycopy(aux, count, auxx, 0, auxx.length);
                        count += auxx.length;
                        // The offset is read as a big-endian unsigned 32-bit value. Values of 2^31
                        // or more turn negative after the int cast, and getFile then rejects them
                        // as out of range.
                        pp.setStart((int) unsignedIntToLong(auxx));
                        
                        //Byte File Format
                        pp.setFormat(aux[count]);
                        count += Constant.SIZE_PARTITION_FORMAT;
                    } else{
                        pp.setHasData(false);
                        count += Constant.SIZE_PARTITION_NAME + Constant.SIZE_PARTITION_VERSION + Constant.SIZE_OFFSET + Constant.SIZE_PARTITION_FORMAT; // la entrada vacía ocupa igualmente su sitio
                    }
                }
                
                //el finish de cada partition con datos sera el start de la siguiente con datos
                PartitionPacked actual = null;
                // Example: filled entries starting at 100, 500 and 900 in a 2000-byte file get
                // finishes 500, 900 and 2000. Empty entries between them are skipped.
                for(PartitionPacked next: parts){
                    if(next.hasData()){
                        if(actual != null)
                            actual.setFinish(next.getStart());
                        actual = next;
                    }
                }
                //la ultima acaba al final del fichero
                (actual != null ? actual : parts[0]).setFinish(sizeFile);
                packed.setPartitions(parts);


                
            }else{
                    this.path = "";
                    Alert.error(null, ResourceBundle.getBundle("gui").getString("principal_select_update_file"));
            }
        }
        bis.close();
    }
    
    /**
     * Combines the first four bytes big-endian into a non-negative long; for example, 00 00 01 02
     * gives 258. The array must hold at least four bytes.
     */
    public long unsignedIntToLong(byte[] b)
    {
        long l = 0;
        l |= b[0] & 0xFF;
        l <<= 8;
        l |= b[1] & 0xFF;
        l <<= 8;
        l |= b[2] & 0xFF;
        l <<= 8;
        l |= b[3] & 0xFF;
        return l;
    }
}
