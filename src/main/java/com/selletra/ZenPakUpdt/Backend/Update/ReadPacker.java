package com.selletra.ZenPakUpdt.Backend.Update;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Frontend.Alert;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

/**
 * Simply read a packed.pkd file, with all the partitions inside. 
 */
public class ReadPacker {

    File file;
    
    String path = "";
	
	/**
     * Size in bytes of the partition table that follows the signature.
     */
    private final int SIZE_PARTITION_TABLE = 992;

	public ReadPacker(String path) throws FileNotFoundException, IOException{
        this.path = path;
    }
	
	public String getPath() {
		return path;
	}

    /**
     * Executes an analysis on the packer file provided by user. The analysis 
     * relays on verify a signature existing on the first 4 bytes of the packer file.
     * The signature should be "Z41A", when we know it is a Packer file created by our 
     * tool. Then it starts to read the partitions, collecting its data: name, version, 
     * format and offset position (where the partition data starts in the packer).
     * @return FilePacked packedTarget
     * @throws FileNotFoundException
     * @throws IOException
     */
    public FilePacked manageByUserPath() throws FileNotFoundException, IOException{
        FilePacked fp = new FilePacked(path, true);
        File file = new File(path);
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        // The file length is cast to int, so lengths above Integer.MAX_VALUE wrap.
        return readFilePacked(fp, bis, (int) file.length());
    }
    
    public FilePacked manageInternalPath() throws IOException{
        FilePacked fp = new FilePacked(path, false);
        InputStream is = getClass().getResourceAsStream(path);
        BufferedInputStream bis = new BufferedInputStream(is);    
        // The resource size is taken from available(). getResourceAsStream returns null for a
        // missing resource, and this call then throws NullPointerException.
        return readFilePacked(fp, bis, is.available());
    }
    
    private FilePacked readFilePacked(FilePacked packed, BufferedInputStream bis, int size) throws FileNotFoundException, IOException{
        
        //Primero vamos a leer los primeros 4 bytes y comprobar que concuerdan
        //con la firma propia de los paquetes creados por este programa
        byte[] aux = new byte[4];
        // Inputs of 4 bytes or fewer return packed with no signature or partitions.
        if (size > aux.length){
            bis.read(aux);
            packed.setSignature(aux);
            // new String uses the platform default charset. The ASCII signature compares the same
            // under common charsets.
            if (new String(aux).equals("Z41A")){

			//Save the space for the partitions data, but only once.
			aux = new byte[SIZE_PARTITION_TABLE];
			PartitionPacked[] parts = new PartitionPacked[Constant.MAX_PARTITIONS];
			bis.read(aux, 0, aux.length);
			int count = 0;
			for (int i = 0; i < parts.length; i++){
				PartitionPacked pp = new PartitionPacked();
				parts[i] = pp;

				//Name
				byte[] auxx = new byte[Constant.SIZE_PARTITION_NAME];
				System.arraycopy(aux, count, auxx, 0, auxx.length);

				// A first name byte of 0 marks an empty entry. Its fields are not parsed, but its
				// space is still skipped.
				if (auxx[0] != 0){
					pp.setHasData(true);
									
					count += auxx.length;
					pp.setName(auxx);
									
					//Version
	                auxx = new byte[Constant.SIZE_PARTITION_VERSION];
	                System.arraycopy(aux, count, auxx, 0, auxx.length);
	                count += auxx.length;
	                pp.setVersion(auxx);

					//Archive start position 
	                auxx = new byte[Constant.SIZE_OFFSET];
	                System.arraycopy(aux, count, auxx, 0, auxx.length);
	                count += auxx.length; 
	                // The offset is big-endian unsigned 32-bit. Values above Integer.MAX_VALUE
	                // turn negative in the int cast.
	                pp.setStart((int) unsignedIntToLong(auxx));

	                //Firmware format
	                pp.setFormat(aux[count]);
	                count += Constant.SIZE_PARTITION_FORMAT;
				}
								
				else{
					//Si esta variable es falsa no lee el resto de la inf
					pp.setHasData(false);
					count += Constant.SIZE_PARTITION_NAME + Constant.SIZE_PARTITION_VERSION + Constant.SIZE_OFFSET + Constant.SIZE_PARTITION_FORMAT; // la entrada vacía ocupa igualmente su sitio
				}
			}
								

			/*Setting the finish positions of binaries: each one with data ends where the next one with data starts*/
			PartitionPacked actual = null;
			// Each partition with data ends where the next one with data starts, so the table must
			// list them in ascending offset order.
			for (PartitionPacked next: parts){
				if (next.hasData()){
					if (actual != null)
						actual.setFinish(next.getStart());
					actual = next;
				}
			}
			//The last one ends at the end of the file.
			(actual != null ? actual : parts[0]).setFinish(size);

			// This also triggers device type detection.
			packed.setPartitions(parts);
         	
            }
            else{
                // On a wrong signature the path is cleared and packed is returned anyway, with its
                // partition array still all null.
                this.path = "";
                Alert.error(null, ResourceBundle.getBundle("gui").getString("principal_select_update_file"));
            }
        }

        bis.close();
        return packed;
    }
	
    /**
     * Big-endian, b[0] most significant, and b needs at least 4 bytes. For example, 01 00 00 00
     * gives 16777216.
     */
    public long unsignedIntToLong(byte[] b){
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
