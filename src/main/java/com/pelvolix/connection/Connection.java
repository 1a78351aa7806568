/*
 * Unpacks one frame of raw integer readings into the shared static arrays of Data_Source, which
 * other code reads afterwards. Uint_convert turns fixed source positions into scaled values by
 * dividing through a double, copies other positions unchanged, fills five fault records of nine
 * fields each, and stores two raw counters. The only step whose result depends on an earlier step
 * is Data[4], whose divisor comes from compressorSoft, and compressorSoft is set from Data[1]
 * first.
 */
package com.pelvolix.connection;

import com.pelvolix.mobo2.Data_Source;

public class Connection {
	/**
	 * Needs an array of at least 126 entries, since Data[125] is the highest index read; a shorter
	 * array throws ArrayIndexOutOfBoundsException partway through, with the earlier fields already
	 * overwritten.
	 */
	public void Uint_convert(int[] Data)
	{
		// Dividing through this double keeps the fraction, while dividing the int directly would
		// truncate; for example 253/10 gives 25 instead of 25.3.
		double temp;
		Data_Source.compressorSoft=Data[1];
		// The divisor for Data[4] depends on Data[1], and only values from 601 to 699 select 1000.
		// With Data[4]=1234 that gives 1.234, otherwise 12.34.
		if((Data_Source.compressorSoft>600)&&(Data_Source.compressorSoft<700))
		{
			temp=Data[4];
			temp=temp/1000;
			Data_Source.Data_Parameters[0]=temp;	
		}
		else
		{
			temp=Data[4];
			temp=temp/100;
			Data_Source.Data_Parameters[0]=temp;		
		}
	
		temp=Data[5];
		temp=temp/100;
		Data_Source.Data_Parameters[4]=temp;
		
		temp=Data[6];
		temp=temp/100;
		Data_Source.Data_Parameters[5]=temp;
	
		temp=Data[7];
		temp=temp/10;
		Data_Source.Data_Parameters[1]=temp;
		
		temp=Data[8];
		temp=temp/10;
		Data_Source.Data_Parameters[2]=temp;
		
		temp=Data[9];
		temp=temp/10;
		Data_Source.Data_Parameters[3]=temp;
		
		// Positions 10 to 19 and the ones copied below are stored without scaling.
		Data_Source.Data_Parameters[6]=Data[10];	
		Data_Source.Data_Parameters[7]=Data[11];		
		Data_Source.Data_Parameters[8]=Data[12];	
		Data_Source.Data_Parameters[9]=Data[13];
		
		Data_Source.Data_Parameters[10]=Data[14];	
		Data_Source.Data_Parameters[11]=Data[15];		
		Data_Source.Data_Parameters[12]=Data[16];	
		Data_Source.Data_Parameters[13]=Data[17];
		
		Data_Source.Data_Parameters[14]=Data[18];
		Data_Source.Data_Parameters[15]=Data[19];


		
		Data_Source.Data_Parameters[16]=Data[24];   
		Data_Source.Data_Parameters[17]=Data[25];

			Data_Source.Data_Parameters[18]=Data[28];	
			temp=Data[41];
			temp=temp/10;
			Data_Source.Data_Parameters[19]=temp;
			Data_Source.Data_Parameters[20]=Data[42];			
			Data_Source.Data_Parameters[21]=Data[43];
			Data_Source.Data_Parameters[22]=Data[38];		
			Data_Source.Data_Parameters[23]=Data[26];
			Data_Source.Data_Parameters[24]=Data[27];	
			
		//故障记录	
		//为了编程方便 每组故障记录故障代码 时间 膨胀阀开度 回气温度 回气压力	
			Data_Source.Data_gzjl[0][0]=Data[44];		//最新的故障代码
			// Each record takes its first seven fields from seven consecutive inputs and its last
			// two from a separate pair; field 1 is divided by 10 and fields 5 and 6 by 100. Record
			// n reads from 44+7n and 79+2n, so record 2 uses Data[58..64] plus Data[83] and
			// Data[84].
			temp=Data[45];
			Data_Source.Data_gzjl[0][1]=temp/10;
			Data_Source.Data_gzjl[0][2]=Data[46];
			Data_Source.Data_gzjl[0][3]=Data[47];
			Data_Source.Data_gzjl[0][4]=Data[48];
			temp=Data[49];
			Data_Source.Data_gzjl[0][5]=temp/100;
			temp=Data[50];
			Data_Source.Data_gzjl[0][6]=temp/100;
			Data_Source.Data_gzjl[0][7]=Data[79];
			Data_Source.Data_gzjl[0][8]=Data[80];
			
			Data_Source.Data_gzjl[1][0]=Data[51];		//次新故障故障代码
			temp=Data[52];
			Data_Source.Data_gzjl[1][1]=temp/10;
			Data_Source.Data_gzjl[1][2]=Data[53];
			Data_Source.Data_gzjl[1][3]=Data[54];
			Data_Source.Data_gzjl[1][4]=Data[55];	
			temp=Data[56];
			Data_Source.Data_gzjl[1][5]=temp/100;
			temp=Data[57];
			Data_Source.Data_gzjl[1][6]=temp/100;
			Data_Source.Data_gzjl[1][7]=Data[81];
			Data_Source.Data_gzjl[1][8]=Data[82];
			
			Data_Source.Data_gzjl[2][0]=Data[58];		//故障模块板的第三组防护记录
			temp=Data[59];
			Data_Source.Data_gzjl[2][1]=temp/10;
			Data_Source.Data_gzjl[2][2]=Data[60];
			Data_Source.Data_gzjl[2][3]=Data[61];
			Data_Source.Data_gzjl[2][4]=Data[62];	
			temp=Data[63];
			Data_Source.Data_gzjl[2][5]=temp/100;
			temp=Data[64];
			Data_Source.Data_gzjl[2][6]=temp/100;
			Data_Source.Data_gzjl[2][7]=Data[83];
			Data_Source.Data_gzjl[2][8]=Data[84];
			
			Data_Source.Data_gzjl[3][0]=Data[65];		//故障模块板的第四组防护记录
			temp=Data[66];
			Data_Source.Data_gzjl[3][1]=temp/10;
			Data_Source.Data_gzjl[3][2]=Data[67];
			Data_Source.Data_gzjl[3][3]=Data[68];
			Data_Source.Data_gzjl[3][4]=Data[69];	
			temp=Data[70];
			Data_Source.Data_gzjl[3][5]=temp/100;
			temp=Data[71];
			Data_Source.Data_gzjl[3][6]=temp/100;
			Data_Source.Data_gzjl[3][7]=Data[85];
			Data_Source.Data_gzjl[3][8]=Data[86];
			
			Data_Source.Data_gzjl[4][0]=Data[72];		//故障模块板的第五组防护记录
			temp=Data[73];
			Data_Source.Data_gzjl[4][1]=temp/10;
			Data_Source.Data_gzjl[4][2]=Data[74];
			Data_Source.Data_gzjl[4][3]=Data[75];
			Data_Source.Data_gzjl[4][4]=Data[76];	
			temp=Data[77];
			Data_Source.Data_gzjl[4][5]=temp/100;
			temp=Data[78];
			Data_Source.Data_gzjl[4][6]=temp/100;
			Data_Source.Data_gzjl[4][7]=Data[87];
			Data_Source.Data_gzjl[4][8]=Data[88];	
			
			Data_Source.Data_jk[5]=Data[96];
			temp=Data[98];
			Data_Source.Data_jk[6]=temp/100;
			
			temp=Data[100];
			Data_Source.Data_jk[3]=temp/100;		//回气过热度		
			
			
			temp=Data[101];
			Data_Source.Data_jk[7]=temp/10;
			
			temp=Data[102];
			Data_Source.Data_jk[2]=temp/10;		    //回气温度
			
			Data_Source.Data_jk[8]=Data[103];
	
			temp=Data[104];
			Data_Source.Data_jk[0]=temp/100;
			
			temp=Data[106];
			Data_Source.Data_jk[1]=temp/10;
			
			
			temp=Data[108];
			Data_Source.Data_jk[9]=temp/100;
			
			// Difference of the raw values that are also stored below in BYData_Parameters[1] and
			// [0]; it is computed in int and is negative when Data[125] exceeds Data[37].
			Data_Source.Data_jk[10]=Data[37]-Data[125];
			
			Data_Source.Data_jk[11]=Data[114];		//系统启动时间
			
			
			Data_Source.Data_jk[4]=Data[124];		//回气蒸发压力PI
			
			
			Data_Source.CompressorStatus=Data[112];
			
			Data_Source.BYData_Parameters[0]=Data[125];    //2ms Counter;
			Data_Source.BYData_Parameters[1]=Data[37]; 	   //SOFT
				
	}

}
