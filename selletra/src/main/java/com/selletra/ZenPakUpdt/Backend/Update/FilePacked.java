/*
 * Represents an update package that is read either from a user-chosen file or from a classpath
 * resource, depending on pathByUser. Its partition table and signature are set from outside.
 * Setting the partitions also derives the target device type from the partitions' version strings.
 * getFileCRC32 reads one partition's byte range and computes its CRC32, optionally reporting
 * progress to a VDevice. getFileBufferedInputStream opens a fresh stream over the whole package
 * for other readers.
 */
package com.selletra.ZenPakUpdt.Backend.Update;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Frontend.VDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class FilePacked 
{
	private String path;
	private byte[] signature;
	/**
	 * Starts as MAX_PARTITIONS empty slots until setPartitions replaces the array.
	 */
	private PartitionPacked[] partitions = new PartitionPacked[Constant.MAX_PARTITIONS];
	private String userPartitionVersion;
	/**
	 * Null until setPartitions runs; after that it always holds a value, UNDEFINED at worst.
	 */
	private AllDeviceConstants.DEVICE_TYPE fpDeviceType;
        private boolean pathByUser;
        
	public FilePacked(String path, boolean pathByUser)
	{
		this.path = path;
                this.pathByUser = pathByUser;
	}
        
	/**
	 * Computes the CRC32 of bytes [start, finish) of the package, opening and closing its own
	 * stream. With increaseParcial, the device's partial bar gets a maximum of the range length
	 * and the current offset before each chunk.
	 */
	public long getFileCRC32(PartitionPacked part, VDevice vdev, boolean increaseParcial) throws FileNotFoundException, IOException, ZPUOutOfMemoryException
	{
		int tamano = part.getFinish()-part.getStart();
		if (increaseParcial)
		{
			vdev.setMaxParcial(tamano);
			vdev.setIndeterminateParcial(false);
			vdev.setValueParcial(0);
		}
		
		int pos = 0;
		int div = Constant.BUFFER_SIZE;
            
		byte[] tmp = new byte[div];
		BufferedInputStream bis;
                if (pathByUser) {
                    bis = new BufferedInputStream(new FileInputStream(new File(path)));
                } else {
                    InputStream is = this.getClass().getResourceAsStream(path);
                    bis = new BufferedInputStream(is);
                }
		// Moves to the partition's first byte; the loop then counts pos relative to it.
		bis.skip(part.getStart());
		CRC32 crc = new CRC32();
		while(pos < tamano)
		{
			if (increaseParcial)            
				vdev.setValueParcial(pos);      
			// Last chunk is shortened: a 60000-byte partition reads 51200 then 8800.
			int len = ((div + pos)>tamano ? tamano - pos : div);    
			bis.read(tmp, 0, len);
			crc.update(tmp, 0, len);
			pos += div;
		}
		bis.close();           
		return crc.getValue();
	}
	
	/**
	 * Each call opens a new stream positioned at the start of the package; the caller must close
	 * it. A resource path without a leading "/" is resolved relative to this class's package.
	 */
	public BufferedInputStream getFileBufferedInputStream() throws FileNotFoundException, IOException, ZPUOutOfMemoryException
	{
		//---------------se accede al fichero .pkg mediante un InputStream determinado 
		//   según si el acceso es desde la jar o desde un path del sistema de ficheros
		if (pathByUser) 
		{
			return new BufferedInputStream(new FileInputStream(new File(path)));
		} else  
		{
			InputStream is = this.getClass().getResourceAsStream(path);
			return new BufferedInputStream(is);
		}
	}
	
	public PartitionPacked getPartition(int index)
	{
		return partitions[index];
	}

	public String getPath() 
	{
		return path;
	}

	public PartitionPacked[] getPartitions() 
	{
		return partitions;
	}
	
	/**
	 * Also sets fpDeviceType, so getDeviceTarget is meaningful only after this call.
	 */
	public void setPartitions(PartitionPacked[] partitions) 
	{
		this.partitions = partitions;
		checkPakVersion();
	}

	public byte[] getSignature() 
	{
		return signature;
	}

	public void setSignature(byte[] signature) 
	{
		this.signature = signature;
	}
	
	public AllDeviceConstants.DEVICE_TYPE getDeviceTarget() 
	{
		return fpDeviceType;
	}

	/**
	 * Takes the first partition named "user". It asks AllDeviceConstants to map its version
	 * string. If there is no mapping, it keeps the first x.y.z match of one or two digits per
	 * part, e.g. "fw 3.14.7 build" gives "3.14.7". If nothing matches, the previous value stays.
	 */
	public void updateUserPartitionVersion()
	{
		
		for (PartitionPacked pp : partitions)
		{
			if (pp.getNameLikeStringLC().equals("user")) 
			{
				String temp = AllDeviceConstants.getInstance().getFWVersion(pp.getVersionLikeStringLC());
				if (temp == null)//hay que ver si es una version antigua en la que el numero de version se pone solo
				{
					Pattern p = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}");
					Matcher m = p.matcher(pp.getVersionLikeStringLC());
					
					if (m.find()) userPartitionVersion = m.group();				 
				}
				else userPartitionVersion = temp;
				break;
			}			
		}
	}	
	
	public String getUserPartitionVersion()
	{
		return userPartitionVersion;
	}	

	/**
	 * User partitions are checked first; the last one whose version matches a known marker
	 * decides. Other partitions are consulted only if none did.
	 */
	private void checkPakVersion()
	{						
		//primero buscamos la partition user que contiene la version
		for (PartitionPacked pp : partitions)
		 {
			if (pp.getNameLikeStringLC().equals("user")) 
			{
				setPacketTargetBy(pp);		
			}
		 }
		
		//en caso de no tener user buscamos el tipo en otra particion diferentes a user
		if(fpDeviceType==null)
		{
			// Every non-user partition is tried in order, so the last one that matches a marker
			// sets the type.
			for (PartitionPacked pp : partitions)
			{
				if (pp.getNameLikeStringLC().equals("user")) 
				{
					continue;
				}else
				{
					setPacketTargetBy(pp);
					continue;
				}				
			}
		}
		
		// Fallback, so the type is never null after this method.
		if(fpDeviceType==null)
		{
			fpDeviceType = AllDeviceConstants.DEVICE_TYPE.UNDEFINED;
		}
		
	}
	
	/**
	 * Checks version markers in a fixed order: z41 (then its _pro, _com or plain AP variant), z70,
	 * z50, z100, rb. "z41_com_2.1" gives Z41_COM, and a string containing both z41 and rb gives a
	 * Z41 type. With no marker the field is left unchanged.
	 */
	private void setPacketTargetBy(PartitionPacked pp)
	{
		String partitionVersion = pp.getVersionLikeStringLC();
		if (partitionVersion.contains("z41")) 
		{ 
			if (partitionVersion.contains("z41_pro")) 
			{
				fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_PRO;
			}
			else 
			{
				if (partitionVersion.contains("z41_com")) 
				{
					fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_COM;
				}
				else 
				{
					fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_AP;
				}
			}
		}
		else if (partitionVersion.contains("z70")) 
		{
			fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z70_v2;
		}
		else if (partitionVersion.contains("z50")) 
		{
			fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z50;
		}
		else if (partitionVersion.contains("z100")) 
		{
			fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z100;
		}
		else if (partitionVersion.contains("rb")) 
		{
			fpDeviceType = AllDeviceConstants.DEVICE_TYPE.RB;
		}
	}
}
